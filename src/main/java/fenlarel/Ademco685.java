/*
 * Builds a one-line text record for a single event and sends it through the CSsender given to
 * cfg685, clearing hasData once the send reports at least one acknowledging character. cfg685 and
 * ini685 must run before ToAdemco685CIDEvent and send685, because send685 writes through the
 * stored sender and the record embeds Line.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class Ademco685 {
	private String evString="";
	private CSsender sender;
	private boolean hasData=false;
	private String  Line="01"; 
	 public void  cfg685(CSsender sock) 	//!< config socket 
 	{
 		sender = sock;
 	}	
	 public void ini685(String line) 
	 {
		 if(!line.isEmpty())
			 Line = line;
		 else
			 Line = "01";
	 }
	 
	 public void add685(String chain)
	 {
		 evString+=chain;
		 hasData=true;
	 }
	 /**
	  * Replaces any earlier record. Example: line "01", subscriber "1234", event "1401", area 3
	  * and zone 5 give "\n01 1234 18 1401 03 U005 \r", with U because the event's second character
	  * is '4'. Zones above 999 are reset to 0 on the caller's event itself.
	  */
	 public String ToAdemco685CIDEvent(TEvent Event)throws JSONException {
				evString="";
				evString = "\n"+Line+" "+Event.getSubscriber()+" 18 "+Event.getevent()+" "+String.format("%02d", Event.getArea());
				
				if(Event.getevent().charAt(1)=='4')
					evString+=" U";
				else
					evString+=" Z";
				
				if(Event.getZone()>999)
					Event.setZone(0);
								
				evString+=String.format("%03d", Event.getZone())+" \r";

				return evString;		
	}
	 
 	public int send685() throws UnknownHostException, IOException	//!< send event 
 	{
 		byte[] String_Packet = evString.getBytes();
 		System.out.println("SEND CS:"+evString);
 		int result = sender.CSsend(String_Packet,evString.length());
 		if(result>=1)
 		  setHasData(false); 

 		 return result;
 	}	
 	public int sendHeartBeat()
 	{
 		
 		return 0;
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
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

}
