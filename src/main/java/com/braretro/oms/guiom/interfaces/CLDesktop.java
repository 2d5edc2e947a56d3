/*
 * Declares the central desktop that client code uses to reach the browser, integer-keyed internal
 * frames, configuration, session and security, toolbars, status messages, cursors and full-screen
 * handling. Messages go out as OMSEvent or OMSAction objects, or as a method name with arguments.
 * They can be addressed by key through send, to one frame and id through sendFrame, or to every
 * frame through sendAllFrames.
 */
package com.braretro.oms.guiom.interfaces;

import com.braretro.modules.PackageConfiguration;
import com.braretro.oms.auth.Session;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.comp.ComponentMapper;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.internal.tools.Console;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

import java.awt.Frame;
import java.io.IOException;
import java.util.Set;

import javax.swing.JToolBar;

public interface CLDesktop {

    CLBrowser getBrowser();

    void addFrame(CLInternalFrame iFrame);

    void removeFrame(CLInternalFrame iFrame) throws GuiException;

    CLInternalFrame getFrame(int id);

    public Set<Integer> getFrameKeySet();

    Frame getMainFrame();

    /**
     * The send overloads declare plain Exception, so callers must catch broadly. The sendFrame and
     * sendAllFrames variants declare no checked exceptions.
     */
    void send(int key,String methodName,Object[] values) throws Exception;
    void send(int key,String methodName,Object values) throws Exception;
    void send(OMSEvent event) throws Exception;
    void send(OMSAction action) throws Exception;

    OMSEventListener getController();

    PackageConfiguration getConfig();

    void setStatusMsg(String s);

    void clearStatusMsg();

    void notifyUser(String msg);

    String getUser();

    Instance getUserInstance();

    int getMode();

    void setMode(int mode);

    String getLang();

    void setLang(String lang);

    Console getConsole();

    void setConsole(Console console);

    void frontIfUp(int internFrame);

    void refresh() throws GuiException;

    void refresh(int internFrame, int externFrame) throws GuiException;

    void reset() throws GuiException;

    void sendFrame(int frameKey, int id, OMSEvent event);

    void sendFrame(int frameKey, int id, OMSAction action);

    void sendFrame(int frameKey, int id, String methodName);

    void sendFrame(int frameKey, int id, String methodName, Object value);

    void sendFrame(int frameKey, int id, String methodName, Object[] values);

    void sendAllFrames(OMSEvent event);

    void sendAllFrames(OMSAction action);

    void sendAllFrames(String methodName);

    void sendAllFrames(String methodName, Object value);

    void sendAllFrames(String methodName, Object[] values);

    String getClientMode();

    void setModule(String name);

    Instance getEmployee();

    Instance getEmployeeGroup();

    ComponentMapper getComponentMapper();

    Session getSession();

    /**
     * Fully qualified because the simple name would resolve to java.lang.SecurityManager.
     */
    com.braretro.oms.auth.SecurityManager getSecMgr();

    /**
     * A toolbar can be added either from an Instance or as a ready-made JToolBar, and is later
     * looked up by name.
     */
    void addToolbar(Instance toolbarInstance);
    void addToolbar(JToolBar toolbar);
    JToolBar getToolbar(String name);
    void removeToolbar(JToolBar toolbar);
    void removeAllToolbars();


    void saveConfig() throws IOException;

    /**
     * Both exec and execSvc declare plain Exception. execSvc takes a SvcContext and returns one.
     */
    String exec(String command,Object[] params) throws Exception;
    SvcContext execSvc(SvcContext svcContext) throws Exception;

    void goFullScreen(boolean frameOrScreen);

    void exitFullScreen();
    void toggleFullScreen();
    void exit();

    void refreshMenu(CLInternalFrame internalFrame);

    void waitCursor();

    void defaultCursor();

    void restoreCursor();
}
