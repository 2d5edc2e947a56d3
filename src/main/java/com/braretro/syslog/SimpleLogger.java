package com.braretro.syslog;

import java.io.PrintStream;

import org.apache.log4j.Logger;

class SimpleLogger 
extends Logger implements SysLogger {
	private String className;
	private String method;
	private int    threshold;
	private int    tracelevel;
	
	/**
	 * Formats the message as className|method|message.
	 */
	private String output(PrintStream out,String mesg) {
		return this.className + "|" + this.method + "|" +mesg;
	}	
	
	public SimpleLogger(Object o, int thresholdLevel){
		super(o.getClass().getName());
		this.className = o.getClass().getName();
		this.threshold = thresholdLevel;
	}

	/**
	 * Logs the message through the root logger when the level reaches the threshold.
	 * @param method
	 * @param message
	 * @param level == Trace level
	 */
	public void printlog(String method, String message, int level){
		this.method = method;
		this.tracelevel = level;
		if(level >= this.threshold){
			String s = output(System.out, message);
			switch(level){
			case 0  : debug(s); break;
			case 10 : debug(s); break;
			case 20 : debug(s); break;
			case 30 : info(s);  break;
			case 40 : warn(s);  break;			
			case 50 : error(s); break;
			case 60 : error(s); break;
			case 70 : error(s); break;
			default: break;
			}
		}
	}

	/**
	 * Logs the message for the current method.
	 * @param message
	 * @param level == Trace level
	 */
	public void printlog(String message, int level) {
		this.tracelevel = level;
		printlog(this.method, message, level);
	}

	/**
	 * Records the method and level; the formatted message is not written anywhere.
	 * @param method
	 * @param message
	 * @param level == Trace level
	 */
	public void printerr(String method, String message, int level) {
		this.method = method;
		this.tracelevel = level;
		if(level >= this.threshold){
			output(System.err, message);
		}
	}

	/**
	 * Same as printerr for the current method.
	 * @param message
	 * @param level == Trace level
	 */
	public void printerr(String message,int level) { 
		this.tracelevel = level;
		printerr(this.method, message, level);
	}

	/**
	 * @return Returns the className.
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className The className to set.
	 */
	public void setClasName(String className) {
		this.className = className;
	}

	/**
	 * @param method The method to set.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @return Returns the threshold.
	 */
	public int getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold The threshold to set.
	 */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void endFun(String nameOfFunction){
		printlog("<--" + nameOfFunction,10);
	}

	public void initFun(String nameOfFunction){
		printlog("-->" + nameOfFunction,10);
	}
	
    public static void debug(String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.debug(message); 
    }

    public static void info(String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.info(message); 
    }

    public static void warn(String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.warn(message); 
    }

    public static void error(String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.error(message); 
    }

    public static void debug(String method, String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.debug(method +":"+message);
    }

    public static void info(String method, String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.info(method +":"+message);
    }

    public static void warn(String method, String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.warn(method +":"+message);
    }

    public static void error(String method, String message) {
    	Logger logger=org.apache.log4j.Logger.getRootLogger();
    	logger.error(method +":"+message);
    }

}
