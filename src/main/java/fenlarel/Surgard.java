/*
 * Formats one event at a time as a single text record, either a fixed-width CID line or a
 * bracketed SIA line, and sends it through the CSsender given to cfgSG, replacing the trailing
 * space with byte 20. iniSG sets Line, which heads every record and feeds the heartbeat.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;

import tools.tool;

public class Surgard {
	private String evString="";
	private CSsender sender;
	private boolean hasData=false;
	private String  Line="011"; 

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	
	 public void  cfgSG(CSsender css) 	//!< config socket 
	 {
	    sender=css;
	 }	
	 public void iniSG(String line) 
	 {
		 if(!line.isEmpty())
			 Line = line;
		 else
			 Line = "011";
	 }
	 /**
	  * Example: Line "011", subscriber "1234", event "1401", area 1 and zone 12 give "5011
	  * 181234140101012 ". Zones above 999 are reset to 0 on the caller's event.
	  */
	 public void ToSurgardCIDEvent(TEvent curev)
	 {
		evString="5"+Line+" ";	//For CID event format head 5 + 3 carac Line number 
		
		//Format Controller_id(2)Accont(4)evcode(3)zone(3)
		evString+="18";
	
		evString+=curev.getSubscriber();
		
		evString+=curev.getevent();	
		evString+=String.format("%02d", curev.getArea());
		
		if(curev.getZone()>999)
			curev.setZone(0);
		
		evString+=String.format("%03d", curev.getZone())+" ";
	 }
	 /**
	  * Needs an event code of at least three characters. Example: subscriber "1234", event "NBA",
	  * area 2, no pi or id and zone 5 give "S011 [#1234|Nri02/BA0005] ". Zones above 9999 reset to
	  * 0.
	  */
	 public void ToSurgardSIAEvent(TEvent curev)
	 {
		 evString="S"+Line+" ";	//For SIA event format head S + 3 carac Line number 
			 
		 //Format [#Subscriber|SEvent[code]riArearip/pi Partition Numberid/idnoMessage*'A'NM]
		 evString+="[#";
		 evString+=curev.getSubscriber();
		 evString+="|";
		 evString+=curev.getevent().charAt(0);
		 
		 boolean slashneed=false;
		 if(curev.getArea()!=0)
		 {
			 evString+="ri";
			 evString+=String.format("%02d", curev.getArea());
			 slashneed=true;
		 }
		 if(curev.getSiaPi()!=0)
		 {
			 evString+="/pi";
			 evString+=String.format("%02d", curev.getSiaPi());
			 slashneed=true;
		 }
		 
		 if(curev.getSiaId()!=0)
		 {
			 evString+="/id";
			 evString+=String.format("%04d", curev.getSiaId());
			 slashneed=true;
		 }
		 
		 if(slashneed)
		 {	 
		    evString+="/";
		 }	
		 evString+=curev.getevent().charAt(1);
		 evString+=curev.getevent().charAt(2);
		 if(curev.getZone()>9999)
			curev.setZone(0);
		 
		 evString+=String.format("%04d", curev.getZone());
		 
		 // Beacon text is added only when it is non-numeric and longer than three characters.
		 if(tool.isGoodString(curev.getZoneUserBeacon()) && !tool.isNumberString(curev.getZoneUserBeacon())  && curev.getZoneUserBeacon().length()>3 )
		 {
		    evString+="*'"+curev.getZoneUserBeacon()+"'NM";			 
		 }
		 evString+="] ";
	 }
	 
	 
	 public int sendSG() throws IOException
	 {
	 	byte[] String_Packet = evString.getBytes();
	 	// Replaces the trailing space that both format methods end with.
	 	String_Packet[String_Packet.length-1]=20;

	 	System.out.println("SEND CS:"+evString);
	 	int result = sender.CSsend(String_Packet,evString.length());
	 	if(result>=1)
	 	 setHasData(false);
	 	
	 	return result;
	 } 
	public String getEvString() {
		return evString;
	}
	public void setEvString(String evString) {
		this.evString = evString;
	}
	public boolean isHasData() {
		return hasData;
	}
	public int sendHeartBeat()
 	{
		// Takes the first two characters of Line, so a Line shorter than two characters makes this
		// throw.
		String sheartbeat="1"+Line.substring(0, 2)+"000           @    d";
	 	byte[] String_Packet = sheartbeat.getBytes();		
	 	String_Packet[String_Packet.length-1]=20;		
	 	System.out.println("SEND CS:"+sheartbeat);
	 	int result = sender.CSsend(String_Packet,String_Packet.length);
	 	if(result>=1)
	 	 setHasData(false);  
	 	 
	 	return result;
 	}
	
	
}
