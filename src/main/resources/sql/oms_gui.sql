-- Rows the desktop client (Holmes / CLGuiom) reads when its main window starts.
-- Loaded by bin/create-db.sh after oms_schema.sql.
--
-- oms_gui_control: CLGuiomBase.loadMenus reads the MENU rows, then the MENUITEM rows, of space 1
-- (baseline) and of the employee's space, by ord; only rows whose client_type has bit 1 (Java
-- client) are shown. name is the menu path ("File/Exit"); the item's text is its last part when
-- description_id is 0.
--   action: the command sent to the controller (UIDelegate: about, exit, refresh, reset,
--     refreshModel, refreshServerModel, memoryUsage, design_mode, usermsg, webbrowser), or
--     menuItemAction: the first "|" token of args is then the handler class (a CLInternalFrame
--     with a no-arg constructor) that is opened in the desk.
--   flags |ACTION| with args CLASS=<javax.swing.Action class>[|CMD=<constructor string>]: the
--     item runs that Action (with the item's action as its command).

-- the popup types (PopUpMenu: RESULTS_MENU_ITEM, TEXT_MENU_ITEM, TREE_MENU_ITEM) are longer than 16
ALTER TABLE oms_gui_control MODIFY type VARCHAR(32) NOT NULL;

INSERT INTO oms_gui_control (id, name, type, space_id, ord, action, args, flags, client_type, description_id) VALUES
	( 1, 'File',  'MENU', 1, 10, NULL, NULL, NULL, 1, 0),
	( 2, 'View',  'MENU', 1, 20, NULL, NULL, NULL, 1, 0),
	( 3, 'Tools', 'MENU', 1, 30, NULL, NULL, NULL, 1, 0),
	( 4, 'Help',  'MENU', 1, 40, NULL, NULL, NULL, 3, 0),

	(10, 'File/Refresh',              'MENUITEM', 1, 10, 'refresh',            NULL, NULL, 1, 0),
	(11, 'File/Reset',                'MENUITEM', 1, 20, 'reset',              NULL, NULL, 1, 0),
	(12, 'File/Refresh Model',        'MENUITEM', 1, 30, 'refreshModel',       NULL, NULL, 1, 0),
	(13, 'File/Refresh Server Model', 'MENUITEM', 1, 40, 'refreshServerModel', NULL, NULL, 1, 0),
	(14, 'File/Exit',                 'MENUITEM', 1, 90, 'exit',               NULL, NULL, 1, 0),

	(20, 'View/Console',     'MENUITEM', 1, 110, 'menuItemAction',
		'com.braretro.oms.guiom.iframe.ConsoleImpl|', NULL, 1, 0),
	(21, 'View/Toolbars',    'MENUITEM', 1, 120, 'menuItemAction',
		'com.braretro.oms.guiom.internal.tools.SelectToolbarsInternalFrame|', NULL, 1, 0),
	(22, 'View/Memory Usage', 'MENUITEM', 1, 130, 'memoryUsage', NULL, NULL, 1, 0),
	(23, 'View/Web Browser', 'MENUITEM', 1, 140, 'webbrowser', 'internal|http://127.0.0.1:8080/oms', NULL, 1, 0),

	(30, 'Tools/Change Password', 'MENUITEM', 1, 210, 'changePassword',
		'CLASS=com.braretro.oms.guiom.actions.data.Toolkit$ChangePasswordAction', '|ACTION|', 1, 0),
	(31, 'Tools/Reset Password',  'MENUITEM', 1, 220, 'resetPassword',
		'CLASS=com.braretro.oms.guiom.actions.data.Toolkit$ResetPasswordAction', '|ACTION|', 1, 0),
	-- the item's action is the module (oms_sch_model.name) that the New and Select menus then list
	(32, 'Tools/Module oms',      'MENUITEM', 1, 230, 'oms',
		'CLASS=com.braretro.oms.guiom.actions.data.Toolkit$ChangeModuleAction', '|ACTION|', 1, 0),
	(33, 'Tools/Appearance Metal', 'MENUITEM', 1, 240, 'Appearance Metal',
		'CLASS=com.braretro.oms.guiom.actions.ui.Toolkit$ChangeAppearance', '|ACTION|', 1, 0),
	(34, 'Tools/Design Mode',     'MENUITEM', 1, 250, 'design_mode', NULL, NULL, 1, 0),
	(35, 'Tools/Appearance Nimbus', 'MENUITEM', 1, 245, 'Appearance Nimbus',
		'CLASS=com.braretro.oms.guiom.actions.ui.Toolkit$ChangeAppearance', '|ACTION|', 1, 0),

	-- the Window menu itself is built by the client; these items come before its window list
	(40, 'Window/Cascade',   'MENUITEM', 1, 310, 'OrganizeCascade',
		'CLASS=com.braretro.oms.guiom.actions.ui.Toolkit$OrganizeWindows', '|ACTION|', 1, 0),
	(41, 'Window/Tile',      'MENUITEM', 1, 320, 'OrganizeTile',
		'CLASS=com.braretro.oms.guiom.actions.ui.Toolkit$OrganizeWindows', '|ACTION|', 1, 0),
	(42, 'Window/Minimize All', 'MENUITEM', 1, 330, 'OrganizeMinimize',
		'CLASS=com.braretro.oms.guiom.actions.ui.Toolkit$OrganizeWindows', '|ACTION|', 1, 0),
	(43, 'Window/Close All', 'MENUITEM', 1, 340, 'CloseAll',
		'CLASS=com.braretro.oms.guiom.actions.ui.Toolkit$OrganizeWindows', '|ACTION|', 1, 0),

	(50, 'Help/Welcome', 'MENUITEM', 1, 410, 'usermsg', 'Welcome to HOLMES', NULL, 1, 0),
	(51, 'Help/About',   'MENUITEM', 1, 420, 'about',   NULL, NULL, 3, 0),

	-- the right-click menu of a results table (CLJPanelResults): open or delete (the delete form)
	-- each selected row, or export the selected rows (all when none) to export.csv
	(60, 'Open',       'RESULTS_MENU_ITEM', 1, 510, 'open',   NULL, NULL, 1, 0),
	(61, 'Delete...',  'RESULTS_MENU_ITEM', 1, 520, 'delete', NULL, NULL, 1, 0),
	(62, 'Export CSV', 'RESULTS_MENU_ITEM', 1, 530, 'export', NULL, NULL, 1, 0);

-- oms_gui_form: FormMapper opens the handler class for (space, action, obj_name); obj_name ''
-- is the form of every class without its own row.
INSERT INTO oms_gui_form (id, space_id, action, obj_name, handler_class_name) VALUES
	(1, 1, 'new',          '', 'com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstance'),
	(2, 1, 'select',       '', 'com.braretro.oms.guiom.iframe.CLJInternalFrameSelectInstances'),
	(3, 1, 'open',         '', 'com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance'),
	(4, 1, 'delete',       '', 'com.braretro.oms.guiom.iframe.CLJInternalFrameDeleteInstance'),
	(5, 1, 'newRelate',    '', 'com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstance'),
	(6, 1, 'selectRelate', '', 'com.braretro.oms.guiom.iframe.CLJInternalFrameSelectInstances'),
	(7, 1, 'new',  'oms_sch_relation', 'com.braretro.oms.guiom.iframe.CLJIFNewRelation'),
	(8, 1, 'open', 'oms_sch_relation', 'com.braretro.oms.guiom.iframe.CLJIFOpenRelation');

-- client settings (config set GUIOM)
INSERT INTO oms_config (id, config_set, config_item, value) VALUES
	(1, 'GUIOM', 'DefaultControlFactory',   'com.braretro.oms.guiom.control.DefaultControlFactory'),
	(2, 'GUIOM', 'GuiController',           'com.braretro.oms.guiom.control.UIController'),
	(3, 'GUIOM', 'DefaultModule',           'oms'),
	(4, 'GUIOM', 'DisplayConsoleOnStartup', '0'),
	(5, 'GUIOM', 'RefreshAfterEventTypes',  '2,3,4');

UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 62) WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_control';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 8)  WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_form';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 5)  WHERE obj_type = 'TABLE' AND obj_name = 'oms_config';

-- list "operators": the operator choice beside each search field of the Select form
-- (CLJPanelInstanceFilter); value is the com.braretro.oms.sql.Operator code, the first is the default
INSERT INTO oms_list (id, name, value, type, source) VALUES (901, 'operators', NULL, 0, NULL);
INSERT INTO oms_list_elm (id, list_id, name, value, level, ord, child_list) VALUES
	(901, 901, '=',        '1',    1, 1,  0),
	(902, 901, 'like',     '6',    1, 2,  0),
	(903, 901, '<>',       '1024', 1, 3,  0),
	(904, 901, '>',        '2',    1, 4,  0),
	(905, 901, '>=',       '3',    1, 5,  0),
	(906, 901, '<',        '4',    1, 6,  0),
	(907, 901, '<=',       '5',    1, 7,  0),
	(908, 901, 'in',       '7',    1, 8,  0),
	(909, 901, 'not in',   '10',   1, 9,  0),
	(910, 901, 'not like', '11',   1, 10, 0),
	(911, 901, 'between',  '12',   1, 11, 0);
-- lists of the Labeller (DescriptionsPanel): the languages of the descriptions, and the classes
-- (type 3: elements read by the SQL of source, columns name and value)
INSERT INTO oms_list (id, name, value, type, source) VALUES
	(902, 'languages', NULL, 0, NULL),
	(903, 'objects',   NULL, 3, 'SELECT name, name AS value FROM oms_sch_class ORDER BY name');
INSERT INTO oms_list_elm (id, list_id, name, value, level, ord, child_list) VALUES
	(912, 902, 'English', 'en', 1, 1, 0),
	(913, 902, 'Spanish', 'es', 1, 2, 0);
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 903) WHERE obj_type = 'TABLE' AND obj_name = 'oms_list';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 913) WHERE obj_type = 'TABLE' AND obj_name = 'oms_list_elm';

-- methods of every class (flags |ALL_CLASSES|): the Save and Clone buttons of the instance form
-- (CLJInternalFrameOpenInstance looks them up by name). Save runs SaveAction (command save:
-- Svc_save_<class> or the data access delegate); Clone clears the key of the form and sends
-- "clone" (Svc_clone_<class> where there is one), the copy is stored by the next Save.
INSERT INTO oms_sch_method (id, name, type, command, flags, args, ord, class_id, space_id, description_id) VALUES
	(901, 'save',  2, 'save',  '|ALL_CLASSES|ACTION|', 'CLASS=com.braretro.oms.guiom.actions.data.SaveAction', 1, NULL, 1, 0),
	(902, 'clone', 2, 'clone', '|ALL_CLASSES|ICON|',   'ICON=/img/24/adduse.png', 2, NULL, 1, 0);
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 902) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_method';

-- customers take attachments (the Attachments tab of their form)
UPDATE oms_sch_class SET attachments = 1 WHERE name = 't_customer';

-- the web desktop (omweb GenMenus) shows the MENU rows whose client_type has bit 2 (web); its
-- Select and New menus list the classes of the module chosen in its Module menu; GenMenus gives the
-- items of Window, Logout and Help their functions by name (Help and Help/About above serve both)
INSERT INTO oms_gui_control (id, name, type, space_id, ord, action, args, flags, client_type, description_id) VALUES
	(201, 'Select', 'MENU', 1, 1, NULL, NULL, NULL, 2, 0),
	(202, 'New',    'MENU', 1, 2, NULL, NULL, NULL, 2, 0),
	(203, 'Module', 'MENU', 1, 3, NULL, NULL, NULL, 2, 0),
	(204, 'Module/[All Objects]', 'MENUITEM', 1, 1, NULL, NULL, NULL, 2, 0),
	(205, 'Window', 'MENU', 1, 4, NULL, NULL, NULL, 2, 0),
	(206, 'Window/Close', 'MENUITEM', 1, 1, NULL, NULL, NULL, 2, 0),
	(207, 'Window/Close All', 'MENUITEM', 1, 2, NULL, NULL, NULL, 2, 0),
	(208, 'Logout', 'MENU', 1, 5, NULL, NULL, NULL, 2, 0),
	(209, 'Logout/Exit', 'MENUITEM', 1, 1, NULL, NULL, NULL, 2, 0);
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 209) WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_control';
