/* The script functions the omweb tags' HTML calls, in their plainest form: a view is fetched
   from controller.evt into the div "view", with the fields of the view on show. */
var host = '', fcount = 0, selOid = 0, curClass = '';
function hostPage(p) { host = p; }
function filterCount(n) { fcount = n; }
function setParam(oid) { selOid = oid; }
function fields() {
  var q = '', els = document.getElementById('view').querySelectorAll('input[name],select[name]');
  for (var i = 0; i < els.length; i++)
    if (els[i].type != 'button' && (els[i].type != 'checkbox' || els[i].checked))
      q += '&' + encodeURIComponent(els[i].name) + '=' + encodeURIComponent(els[i].value);
  return q;
}
function loadPage(mode, event, classname, showResults, oid) {
  curClass = classname;
  var url = 'controller.evt?loadID=0&event=' + event + '&classname=' + encodeURIComponent(classname) +
    '&showResults=' + showResults + '&oid=' + oid + '&hostpage=' + host + '&filtercount=' + fcount + fields();
  var r = new XMLHttpRequest();
  r.open('GET', url, true);
  r.onload = function() { document.getElementById('view').innerHTML = r.responseText; };
  r.send();
}
function loadaddPage(event, classname, showResults) { loadPage(1, event, classname, showResults, 0); }
function openForm() { hostPage('select'); loadPage(1, 'open', curClass, 'false', selOid); }
function closeView(page, classname) { document.getElementById('view').innerHTML = ''; }
function closeWindow() { closeView(); }
function closeAllWindow() { closeView(); }
function checkAll(n, page) {
  var c = document.getElementById('view').querySelectorAll('input[type=checkbox]');
  for (var i = 1; i < c.length; i++) c[i].checked = c[0].checked;
}
function relateRecord(oid, relvo) { loadPage(1, 'save', curClass, 'false', oid); }
function aboutfunc(user) { alert('OMS - ' + user); }
function showtip(el, ev, text) { el.title = text; }
function hidetip() {}
function loadConsole() {}
function loadSubmenu() {}
function showSubList(menu, n) {}
function setUpList(id, name, child, page) {}
function validate(id, type1, sqltype) { return true; }
function jscalendar(field, button) {}
function displayLayerContent(page, classname) {}
function stripedTable() {}
