package com.braretro.util;

import java.util.StringTokenizer;

public class ArgumentTokenizer {

    /**
     * 
     * @param argLine The list of arguments in one single string. Each element separated by "|"
     * @param argName The desired attribute name.
     * @return the value. Null if error occurs.
     */
    public static String getArg(String argLine, String argName){
        StringTokenizer stArgs = null;
        String          sArgValue = null;
        
        if(argLine!=null){
            stArgs = new StringTokenizer( argLine, "|");
        }
        
        while( stArgs!=null && stArgs.hasMoreElements() ){
            String sArg = stArgs.nextToken();
            if(sArg.startsWith(  argName+"=" )){
                sArgValue = sArg.substring( argName.length()+1 );
                break;
            }
        }
        
        return sArgValue;
    }
	
}
