/* The script functions the omweb tags' HTML calls, in their plainest form: a view is fetched from
   controller.evt into a layer of its own in the div "view" (the div "<page>_<class>_view", one class
   a page at a time, as the tags' element ids differ from page to page only), with the fields on show. */
var host = '', fcount = 0, selOid = 0, curClass = '';
function hostPage(p) { host = p; }
function filterCount(n) { fcount = n; }
function setParam(oid) { selOid = oid; }
function get(url, done) {
  var r = new XMLHttpRequest();
  r.open('GET', url, true);
  r.onload = function() { done(r.responseText); };
  r.send();
}
function fields() {
  var q = '', els = document.getElementById('view').querySelectorAll('input[name],select[name]');
  for (var i = 0; i < els.length; i++)
    if (els[i].type != 'button' && (els[i].type != 'checkbox' || els[i].checked))
      q += '&' + encodeURIComponent(els[i].name) + '=' + encodeURIComponent(els[i].value);
  return q;
}
function loadPage(mode, event, classname, showResults, oid, more) {
  curClass = classname;
  var url = 'controller.evt?loadID=0&event=' + event + '&classname=' + encodeURIComponent(classname) +
    '&showResults=' + showResults + '&oid=' + oid + '&hostpage=' + host + '&filtercount=' + fcount + (more || '') + fields();
  // the select form of a relation (openselect) is the page select
  get(url, function(t) { displayLayerContent(event == 'openselect' ? 'select' : event, classname).innerHTML = t; stripedTable(); });
}
function pageLayer(page) { return document.querySelector('#view > [id^="' + page + '_"]'); }
// the layer of the page for the class, in front (first), in place of the page's layer of another class
function displayLayerContent(page, classname) {
  var v = document.getElementById('view'), d = document.getElementById(page + '_' + classname + '_view');
  if (!d) {
    if (pageLayer(page)) pageLayer(page).remove();
    d = document.createElement('div');
    d.id = page + '_' + classname + '_view';
  }
  v.insertBefore(d, v.firstChild);
  return d;
}
function loadaddPage(event, classname, showResults) { hostPage('new'); loadPage(1, event, classname, showResults, 0, '&add=true'); }
function openForm() { hostPage('select'); loadPage(1, 'open', curClass, 'false', selOid); }
function closeView(page, classname) {
  var d = document.getElementById(page + '_' + classname + '_view');
  if (d) d.remove();
}
function closeWindow() { var d = document.getElementById('view').firstElementChild; if (d) d.remove(); }
function closeAllWindow() { document.getElementById('view').innerHTML = ''; }
function checkAll(n, page) {
  var c = pageLayer(page).querySelectorAll('input[type=checkbox]');
  for (var i = n + 1; i < c.length; i++) c[i].checked = c[n].checked;
}
// "Use Selected & Done" of the select form of a relation (relvo) of the opened record (oid): the server
// relates only the record it saves (SaveInstance, on add, with relvo in the session), so the class's
// new form takes the relation (GenNewPanel keeps relvo) and its Save&Relate (loadaddPage) sends add
function relateRecord(oid, relvo) {
  closeView('select', curClass);
  hostPage('new');
  loadPage(1, 'new', curClass, 'false', oid, '&add=true&relvo=' + encodeURIComponent(relvo));
}
function aboutfunc(user) { alert('OMS - ' + user); }
function showtip(el, ev, text) {
  var t = document.getElementById('tip');
  t.textContent = text;
  t.style.left = (ev.pageX + 12) + 'px';
  t.style.top = (ev.pageY + 12) + 'px';
  t.style.display = 'block';
}
function hidetip() { document.getElementById('tip').style.display = 'none'; }
function loadConsole() {}
// the menus as the page came: the sublists that showSubList opened are closed again
function loadSubmenu() {
  var u = document.querySelectorAll('#menus ul + ul');
  for (var i = 0; i < u.length; i++) u[i].style.display = '';
}
// a long menu's items come in sublists "ul<menu><n>" of 20; its "<<" item opens the next one
function showSubList(menu, n) { document.getElementById('ul' + menu + n).style.display = 'block'; }
// fills the dependent list's select (in the div "div.<dependentName>") with the child list of the element chosen
function setUpList(selectId, name, dependentName, page) {
  var s = pageLayer(page).querySelector('[id="' + selectId + '"]');
  var d = pageLayer(page).querySelector('[id="div.' + dependentName + '"] select');
  if (d) get('controller.evt?loadID=0&event=sublist&list=' + encodeURIComponent(s.getAttribute('list_name')) +
    '&value=' + encodeURIComponent(s.value), function(t) { d.innerHTML = t; });
}
// marks a field whose text the server cannot take for its SQL type (java.sql.Types), or that is empty
// and not nullable (search filters may stay empty); returns false then
function validate(id, type1, sqltype) {
  var f = document.getElementById(id), v = f.value, ok = true;
  if (v == '') ok = f.getAttribute('nullable') == 'true' || id.indexOf('select') == 0;
  else if ([-6, -5, 4, 5].indexOf(sqltype) >= 0) ok = /^-?\d+$/.test(v);
  else if ([2, 3, 6, 7, 8].indexOf(sqltype) >= 0) ok = !isNaN(v);
  else if ([91, 92, 93].indexOf(sqltype) >= 0) ok = /^\d\d\/\d\d\/\d{4}( \d\d:\d\d:\d\d)?$/.test(v);
  f.className = ok ? 'elementstyle' : 'elementstyle error';
  f.title = ok ? '' : v == '' ? 'A value is needed' : 'Not a valid value';
  return ok;
}
// a date picker beside the trigger button; the date goes into the field as dd/MM/yyyy as it changes,
// keeping the field's time of day; leaving the picker (or a second press) closes it
function jscalendar(field, trigger) {
  var f = document.getElementById(field), t = document.getElementById(trigger), d = t.nextElementSibling;
  if (d && d.type == 'date') return d.blur();
  var m = /^(\d\d)\/(\d\d)\/(\d{4})(.*)$/.exec(f.value);
  d = document.createElement('input');
  d.type = 'date';
  if (m) d.value = m[3] + '-' + m[2] + '-' + m[1];
  d.onchange = function() {
    f.value = d.value ? d.value.replace(/(\d+)-(\d+)-(\d+)/, '$3/$2/$1') + (m ? m[4] : '') : '';
    if (f.onblur) f.onblur();
  };
  d.onblur = function() { d.onblur = null; d.remove(); };
  t.after(d);
  setTimeout(function() { d.focus(); if (d.showPicker) d.showPicker(); }); // once the press has focused the button
}
// stripes the rows of the results table (SelectInstance asks for it on window.onload, which a view
// fetched into a layer does not fire: loadPage calls it)
function stripedTable() {
  var rows = document.querySelectorAll('.resultstable tr:not(.tableheader)');
  for (var i = 0; i < rows.length; i++) rows[i].className = i % 2 ? 'odd' : 'even';
}
