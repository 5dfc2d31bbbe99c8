/*
 * Exports vessel annotations as XML: a Shift_JIS declaration, a cag root, and one element per
 * vessel named after the vessel, filled from its first stenosis. save opens the file, delegates to
 * save_xml, and rethrows any IOException as an IllegalStateException that names the file.
 */
package board;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

//
// create XML files
//
class XML{
    
  public static void save(String filename,ArrayList vessels){
	System.out.print("export XML : "+filename+"\n");
    try(BufferedWriter out = new BufferedWriter(new FileWriter(filename))){
	  save_xml(out,vessels);
	  out.flush();
	}catch(IOException e){
	  throw new IllegalStateException("cannot save "+filename, e);
	}
  }

  public static void save_xml(BufferedWriter out, ArrayList vessels) throws IOException{
	
	String line = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>";
	out.write(line);
	out.newLine();
	out.write("<cag>");
	out.newLine();
	
	// The list must hold at least 16 vessels, and index 15 is written first.
	for(int i=15;0<=i;i--){ // write the first 16 vessels in reverse order
	  Vessel vessel = (Vessel)vessels.get(i);
	  int prepci = 0;
	  Stenosis stenosis = null;
	  // Without stenoses, prepci stays 0 and every flag below is written as 0.
	  if(vessel.stenoses.size() != 0){
		stenosis = (Stenosis)vessel.stenoses.get(0); // use only first stenosis (important)
		prepci   = (int)stenosis.ratio;
	  }
	  
	  out.write("\t<"+vessel.name+">");
	  out.newLine();
	  out.write("\t\t<prepci>"+prepci+"</prepci>");
	  out.newLine();
	  out.write("\t\t<irregular>0</irregular>");;
	  out.newLine();

	  // diffuse 
	  if(stenosis == null){out.write("\t\t<diffuse>0</diffuse>");}
	  else if(stenosis.type==AnnotatePanel.DIFFUSE){out.write("\t\t<diffuse>1</diffuse>");}
	  else{out.write("\t\t<diffuse>0</diffuse>");}
	  out.newLine();

	  // segmental
	  if(stenosis == null){out.write("\t\t<segmental>0</segmental>");}
	  else if(stenosis.type==AnnotatePanel.SEGMENTAL){out.write("\t\t<segmental>1</segmental>");}
	  else{out.write("\t\t<segmental>0</segmental>");}
	  out.newLine();
	  // undefined:default
	  if(stenosis == null){out.write("\t\t<undefined>0</undefined>");}
	  else if(stenosis.type==AnnotatePanel.GENERIC){out.write("\t\t<undefined>1</undefined>");}		else{out.write("\t\t<undefined>0</undefined>");}
	  out.newLine();
	  // washed delay
	  out.write("\t\t<washeddelay>0</washeddelay>");
	  out.newLine();
	  	
	  out.write("\t</"+vessel.name+">");
	  out.newLine();
	}
	
	out.write("</cag>");
	out.newLine();
  }
  

}
