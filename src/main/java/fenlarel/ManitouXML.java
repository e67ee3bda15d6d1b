/*
 * Accumulates signals for one subscriber into a single XML packet and sends it framed by bytes 2
 * and 3 through the CSsender set by cfgXML. A packet's life runs iniXML (header), any number of
 * addXML calls fed by ToManitouCIDEvent or ToManitouSIAEvent, endXml (closing tag) and sendXML.
 * hasData and isEnded carry this state between calls, and a successful send clears both so the
 * next iniXML starts afresh. Event text is passed through escapeXml before it enters the packet.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ManitouXML {
	private String evString="";
	private CSsender sender;
	/**
	 * hasData means the packet holds signals not yet sent; isEnded means evString currently ends
	 * with the closing tag.
	 */
	private boolean hasData=false,isEnded=false;
	private String  Line="";
	private String  Subscriber="";	
	public void cfgXML(CSsender css) //!< config socket
	{
		this.sender=css;
	}
	public void iniXML(String line, String subscriber) //!< initialise xml packet
	{
		// While unsent signals exist this does nothing, so later signals join the open packet
		// under the first subscriber's ID. An empty line omits the Line attribute and leaves the
		// Line field unchanged.
		if(hasData)
			return;
		Subscriber = subscriber;
		// The leading space is the slot that sendXML overwrites with byte 2.
		evString = " <?xml version=\"1.0\"?>\r\n";
	    evString+="<Packet ID=\""+escapeXml(Subscriber)+"\"";
		if(!line.isEmpty())
		{	
			Line = line;
			evString+=" Line=\""+escapeXml(Line)+"\">\r\n";
		}
		else
			evString+=" >\r\n";
	}
	/**
	 * Signals added to a packet that is already ended, because its send failed, go before its
	 * closing tag, and endXml appends the tag again.
	 */
	public void  addXML(String morexml) 
	{
		if(isEnded)
			evString=evString.substring(0, evString.lastIndexOf("</Packet> "));
		isEnded=false;
		evString+=morexml;
	}
	/**
	 * Appends the closing tag only once. The trailing space becomes byte 3 in sendXML.
	 * setHasData(false) after a send, or addXML, re-arms this.
	 */
	public void  endXml()
	{
		if(isEnded)
			return;
		isEnded=true;
		evString+="</Packet> ";
	}
	/**
	 * Sets hasData as soon as a signal is built, before addXML. The map link appears only when geo
	 * is true and both coordinates are nonzero, so a point exactly on either zero line gets none.
	 */
	public String  ToManitouCIDEvent(TEvent Event,boolean geo) throws JSONException 
	{
		String xml="";
		xml+="\t<Signal EvType=\"CID\" Event= \""+escapeXml(Event.getevent());
		xml+="\">\r\n";
		
		xml+="\t\t<Zone>"+Event.getZone()+"</Zone>\r\n";
		xml+="\t\t<Area>"+Event.getArea()+"</Area>\r\n";
		String formattedDate=Event.getCreatedAtHR();
		xml+="\t\t<Date>"+escapeXml(formattedDate)+"</Date>\r\n";
		
		if(geo && Event.getlastLocation()!=null && Event.getlastLocation().getlatitude()!= 0.0 && Event.getlastLocation().getlongitude()!= 0.0)
			xml+="\t\t<URL>http://www.openstreetmap.org/?mlat=" + Event.getlastLocation().getlatitude() + "&mlon=" + Event.getlastLocation().getlongitude() + "#map=18/" + Event.getlastLocation().getlatitude() + "/" + Event.getlastLocation().getlongitude() +"</URL>\r\n";
		
		xml+="\t</Signal>\r\n";
		
		hasData=true;
		return xml;
	}
	public String  ToManitouSIAEvent(TEvent Event,boolean geo) throws JSONException 
	{
		String xml="";
		// Drops the first character of the event code, the 'N' marker that selects this form in
		// CSThread; "NBA" becomes "BA".
		xml+="\t<Signal EvType=\"SIA\" Event= \""+escapeXml(Event.getevent().substring(1));
		xml+="\">\r\n";
		
		xml+="\t\t<Zone>"+Event.getZone()+"</Zone>\r\n";
		xml+="\t\t<Area>"+Event.getArea()+"</Area>\r\n";
		String formattedDate=Event.getCreatedAtHR();
		xml+="\t\t<Date>"+escapeXml(formattedDate)+"</Date>\r\n";
		if(geo && Event.getlastLocation()!=null && Event.getlastLocation().getlatitude()!= 0.0 && Event.getlastLocation().getlongitude()!= 0.0)
			xml+="\t\t<URL>http://www.openstreetmap.org/?mlat=" + Event.getlastLocation().getlatitude() + "&mlon=" + Event.getlastLocation().getlongitude() + "#map=18/" + Event.getlastLocation().getlatitude() + "/" + Event.getlastLocation().getlongitude() +"</URL>\r\n";
		
		xml+="\t</Signal>\r\n";
		
		hasData=true;
		return xml;
	}	 
 	public int sendXML() throws UnknownHostException, IOException			//!< send xml
 	{		
 		byte[] String_Packet = evString.getBytes();
 		// Overwrites the leading space from iniXML and the trailing space from endXml; both are
 		// single ASCII bytes, so the framing holds whatever the rest encodes to.
 		String_Packet[String_Packet.length-1]=3;
 		String_Packet[0]=2;
 		System.out.println("SEND CS:"+evString);
 		int result = sender.CSsend(String_Packet,String_Packet.length);
 		if(result>=1)
 		   setHasData(false); 
 		return result;
 	}
 	public int sendHeartBeat() throws IOException 
 	{		
 		String heartbeat=" <?xml version=\"1.0\"?><Heartbeat/> ";
 		byte[] String_Packet = heartbeat.getBytes();		
 		// The heartbeat text is ASCII, so its character length equals its byte length. A
 		// successful heartbeat also clears hasData, so any packet still open is replaced by the
 		// next iniXML.
 		String_Packet[heartbeat.length()-1]=3;
 		String_Packet[0]=2;
 		System.out.println("SEND CS:"+heartbeat);
 		int result = sender.CSsend(String_Packet,heartbeat.length());
 		if(result>=1)
 		  setHasData(false);  
 		
 		return result;
 	}
	private static String escapeXml(String value) {
		// String.valueOf turns null into the text "null" rather than failing.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public boolean isHasData() {
		return hasData;
	}
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
		// isEnded follows hasData: false lets endXml append the tag again, true makes the next
		// addXML strip a closing tag, which must then be present.
		isEnded=hasData;
	}
	/**
	 * Needs a non-null location and does not set hasData. Example: latitude -33.5 gives -120600
	 * seconds; integer division yields -33 degrees, and abs of the remainder, 1800, gives 30
	 * minutes and 0 seconds, with Direction S.
	 */
	public String ToManitouGPS(TEvent Event,String Serial) throws JSONException 
	{
		String xml="";
  		int latSeconds = (int) Math.round(Event.getlastLocation().getlatitude() * 3600);
		int latDegrees = latSeconds / 3600;
		latSeconds = Math.abs(latSeconds % 3600);
		int latMinutes = latSeconds / 60;
		latSeconds %= 60;
     		
		int longSeconds = (int)Math.round(Event.getlastLocation().getlongitude()  * 3600);
		int longDegrees = longSeconds / 3600;
		longSeconds = Math.abs(longSeconds % 3600);
		int longMinutes = longSeconds / 60;
		longSeconds %= 60;
     	
		xml+="\t<GPS EvType=\"SYS\" Event=\"*M\">\r\n";   
		xml+="\t\t<Latitude>\r\n";
		
		if(Event.getlastLocation().getlatitude() >= 0 )
			xml+="\t\t\t<Direction>N</Direction>\r\n";
		else
			xml+="\t\t\t<Direction>S</Direction>\r\n";
		
		xml+="\t\t\t<Degrees>"+latDegrees+"</Degrees>\n";
		xml+="\t\t\t<Minutes>"+latMinutes+"</Minutes>\n";
		xml+="\t\t\t<Seconds>"+latSeconds+"</Seconds>\n";
		xml+="\t\t</Latitude>\r\n";
		xml+="\t\t<Longitude>\r\n";
		if(Event.getlastLocation().getlongitude() >= 0 )
			xml+="\t\t\t<Direction>E</Direction>\r\n";
		else
			xml+="\t\t\t<Direction>W</Direction>\r\n";	
		xml+="\t\t\t<Degrees>"+longDegrees+"</Degrees>\n";
		xml+="\t\t\t<Minutes>"+longMinutes+"</Minutes>\n";
		xml+="\t\t\t<Seconds>"+longSeconds+"</Seconds>\n";	
		xml+="\t\t</Longitude>\r\n";
		xml+="\t\t<Speed>"+Event.getlastLocation().getspeed()+" kmh</Speed>\r\n";
		xml+="\t</GPS>\r\n";
		return xml;
	}
	
}
