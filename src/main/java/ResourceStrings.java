/*
 * Loads key/value text pairs from a bundled resource into two parallel Vectors and finds values by
 * key without regard to case. Each entry starts at '#'. The key runs to ':', a newline or the next
 * '#', and the value runs to the next '#' with line feeds dropped. Entries with blank keys are
 * skipped, and a read error keeps the pairs read so far.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class ResourceStrings {

	private Vector keys = new Vector(); // vector of string
	private Vector values = new Vector(); // vector of values

	 public ResourceStrings (String file) {
	 	DataInputStream is=null;
	 	byte x=0;
	 	String key="", val="";
	 	try{
	 		is=new DataInputStream(getClass().getResourceAsStream(file));
	 	
	 		x=(byte)is.read();
	 		while(x!=-1) {
	 			key="";
	 			val="";
	 			// to find tag
	 			for(; x != -1 && x!='#'; x=(byte)is.read())     ;
	 			
				while((x=(byte)is.read()) != -1 && x!=':'&& x!='\n' && x!='#'  ) {

							
                                     key+=(char)x;

				}
				if (key.trim().length()>0){                
                                for(x=(byte)is.read(); x != -1 && x !='#'; x=(byte)is.read()) { 
                                    
                                      if (x     !=10)              
					                  val+=(char)x;

                                    }


                                keys.addElement(key.toLowerCase().trim());
                                values.addElement(val.trim());
                            }
            }
	 	}
	 	catch(Exception e){
	 	}
	 	finally {
			try { is.close();
			} catch (Exception e){
			}
		}
	 }


	public final String lookup(String key) { //look for the value of key

		try {
			// An unknown key gives index -1, elementAt throws, and the catch returns null; with
			// duplicate keys the first entry wins.
			return (String)values.elementAt(keys.indexOf(key.toLowerCase()));


		}
		catch(Exception e) {
			return null;    //key hasn't been found
		}
	}

}
