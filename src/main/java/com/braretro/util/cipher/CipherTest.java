/*
 * Checks MD5.hash against a fixed lowercase hex digest for one input and logs the digest of a
 * similar input.
 */
package com.braretro.util.cipher;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class CipherTest extends TestCase {
    Logger log4j;
    
    public static Test suite() {
        return new TestSuite(CipherTest.class);
    }
    protected void setUp() {
        
        
        log4j = Logger.getLogger(getClass());
    }
    

    public void testMD5() {
        try{
            assertEquals(MD5.hash("Test001!"),"ce5e11d5992f6659c46add2dc968b6a3");
            log4j.info("Test001 -->"+MD5.hash("Test001"));
        }catch(Throwable t){
            // Any Throwable, assertion failures included, becomes a plain test failure carrying
            // only its message.
            fail(t.getMessage());
        }
        
    }


}
