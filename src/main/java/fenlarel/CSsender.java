/*
 * Writes one packet to the current socket and waits up to 4 s for a reply, returning the number of
 * characters received. The len argument is not used; the whole array is written.
 */
package fenlarel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class CSsender {
	private Socket CSsock;
	public int CSsend(byte[] String_Packet, int len)			//!< send buffer
	{
		int charsRead=0;
		try 
		{
			char[] buffer=new char[2048];
		    OutputStream datawr = CSsock.getOutputStream();
		    datawr.write(String_Packet);
		                          
		    BufferedReader in = new BufferedReader(new InputStreamReader(CSsock.getInputStream()));
		    CSsock.setSoTimeout(4000);
		    
		    // End of stream returns -1; a timeout, or any exception whose message does not mention
		    // a write or read error, returns 0.
		    if((charsRead= in.read(buffer))!=-1)
			{
			   String message = new String(buffer).substring(0, charsRead);
			   System.out.println("CS ack :"+message);
			   
			}
		} catch (Exception e) {	
			String msg = e.getMessage();
			if( msg != null && (msg.contains("write error") || msg.contains("read error")) )
						charsRead=-1;
			System.out.println(msg);
		}
		return charsRead;
	}
	public Socket getCSsock() {
		return CSsock;
	}
	public void setCSsock(Socket cSsock) {
		CSsock = cSsock;
	}
	
}
