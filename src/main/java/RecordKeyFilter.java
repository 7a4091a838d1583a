import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

public final class RecordKeyFilter implements RecordFilter{
    	    
	/**
	 * Accepts a record only when the length-prefixed UTF string at its start equals key exactly,
	 * case included; any bytes after that string are ignored.
	 */
	public final boolean matches(byte[] b) {

	    String strValue = null;
	    
	    boolean ret = false;
	    
	    ByteArrayInputStream bais = new ByteArrayInputStream(b);
	    
	    DataInputStream dis = new DataInputStream(bais);
	    
	    try {
	    	
	    	// 读取记录开头的键
	    	strValue = dis.readUTF();
	    	
	    	bais.close();
	    	dis.close();
	    	
	    }catch(IOException e){
	      	e.printStackTrace();
	    }

	    if(strValue.equals(this.key)){
	       ret = true;
	    }
	    
	    return ret;
	    
	}
    
    /**
     * Set this before the filter is used; if it stays null, no record matches, since equals
     * returns false for null.
     */
    public String key;
    
    /**
     * Keeps the first six characters in the order 0,5,3,2,1,4 and drops the rest, so "abcdef"
     * gives "afdcbe". Input shorter than six characters throws StringIndexOutOfBoundsException.
     */
    public static String scramble(String s) {
    	
        String s_scambled = String.valueOf(s);
        
        s_scambled = 
        		 (new StringBuffer(String.valueOf(s_scambled.substring(0, 1)))).append(s_scambled.substring(5, 6)).append(s_scambled.substring(3, 4)).append(s_scambled.substring(2, 3)).append(s_scambled.substring(1, 2)).append(s_scambled.substring(4, 5)).toString();

        return s_scambled;
        
   }
    
}
