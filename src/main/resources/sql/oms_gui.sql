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

INSERT INTO oms_gui_control (id, name, type, space_id, ord, action, args, flags, client_type, description_id) VALUES
	( 1, 'File',  'MENU', 1, 10, NULL, NULL, NULL, 1, 0),
	( 2, 'View',  'MENU', 1, 20, NULL, NULL, NULL, 1, 0),
	( 3, 'Tools', 'MENU', 1, 30, NULL, NULL, NULL, 1, 0),
	( 4, 'Help',  'MENU', 1, 40, NULL, NULL, NULL, 1, 0),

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
	(51, 'Help/About',   'MENUITEM', 1, 420, 'about',   NULL, NULL, 1, 0);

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

UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 51) WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_control';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 8)  WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_form';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 5)  WHERE obj_type = 'TABLE' AND obj_name = 'oms_config';
