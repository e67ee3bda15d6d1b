/*
 * Runs one background thread per central-station link that queues events, formats each with the
 * protocol chosen at construction and writes it over one socket, which the formatters reach
 * through a single shared CSsender. The constructor connects, as a client or, when ip is "SERVER",
 * as a server waiting in accept, then starts the loop. Each tick of run polls for
 * acknowledgements, sends a heartbeat once enough ticks have passed and both doHeartbeat and
 * remoteConnected are set, then works on the head of the queue. A failed tick forces a reconnect
 * instead. AddEvent may be called from other threads, which is why the queue is a synchronized
 * list.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import tools.tool;

public class CSThread extends Thread {
	/**
	 * Counts loop ticks, not seconds; each tick sleeps at least 100 ms, so 45 ticks is at least
	 * 4.5 s.
	 */
	private static int T_HEARTBEAT = 45;
	private String ip;
	private String port;
	private int iport;
	private String line;
	/**
	 * Set when the constructor's argument contains "CLOSE". In this mode the loop still works
	 * while disconnected, reconnecting first when events are queued, and the ManitouXML path
	 * closes the socket after each sent packet.
	 */
	private boolean closesock=false;
	private boolean connected = false;
	private boolean doHeartbeat;
	
	private List<TEvent> evlist;
	private TEvent curev;
	private Socket CSsock ;
	private String protocol;
	private ManitouXML xml;
	private Ademco685 ademco;
	private Surgard surgard;
	private ServerSocket serverSocket;
	private int countTrySend;
	private CSsender sender = new CSsender();				
	private boolean lastSent=false;
	private boolean remoteConnected=false;
	/**
	 * Reused by PollSocket on every tick; only the first charsRead characters of a read are
	 * meaningful.
	 */
	char[] buffer=new char[2048];
	
	public void ConnectSocket(boolean createserver) throws IOException
	{
		// Any previous socket is closed first. Later calls pass createserver false, so in server
		// mode they reuse serverSocket and block in accept until the peer dials in again, which
		// stalls the loop.
		if(CSsock!=null)
			CSsock.close();
		if(getIp().equals("SERVER"))
		{
			if(createserver)
			   serverSocket = new ServerSocket(iport);
			CSsock=serverSocket.accept();
			System.out.println("Server entry connect");
			connected = true;
		}
		else
		{			
			try {
				CSsock = new Socket(ip, iport);
				// A zero linger makes close reset the connection at once rather than wait for
				// unsent data.
				CSsock.setSoLinger(true, 0);
				System.out.println("Client connect");
				connected = true;
			} catch (SocketException e) {					
				System.out.println(e.getMessage());
			}		
		}
		// Brings the first heartbeat after any (re)connect five ticks away instead of a full
		// period.
		cntheartbeat=T_HEARTBEAT-5;
		sender.setCSsock(CSsock);
    }
	int cntheartbeat=0;
	 void PollSocket(Socket socket) throws IOException, SocketTimeoutException, SocketException
    {
        			    	
			// No ack within 100 ms surfaces as SocketTimeoutException, which run ignores so the
			// loop keeps ticking. End of stream fails the tick, so the link is dialled again.
			socket.setSoTimeout(100);						
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			int charsRead;			
			charsRead=in.read( buffer);
			if(charsRead<0)
				throw new SocketException("central station closed the link");
			if(charsRead>=1)
			{
			   // new String(buffer) spans all 2048 chars; substring keeps only what this read
			   // returned and drops stale characters left from earlier reads.
			   String message = new String(buffer).substring(0, charsRead);
			   System.out.println("<= CS ack :"+message);
			}		
    }
	/**
	 * port must parse as an integer, or NumberFormatException is thrown before any connection. The
	 * queue and formatters are created only after connecting, so in server mode the constructor
	 * blocks in accept until the peer connects.
	 */
	public CSThread(String ipp,String port,String protocol,String line,String closesock) throws UnknownHostException, IOException 
	{
		setIp(ipp);
		setPort(port);
		iport=Integer.parseInt(port);
		this.protocol=protocol;
		this.line=line;
		if(closesock.contains("CLOSE"))
			this.closesock=true;
		ConnectSocket(true);
		if (CSsock== null) 		
			System.out.println("error creating client socket");
		else 	
		{	 
			System.out.println("TCP-VCP connected to:"+ip+":"+this.port);
			if(this.closesock)
			{	
				CSsock.close();
				connected=false;
				System.out.println("TCP-VCP closed");				
			}
		}
		evlist = Collections.synchronizedList(new ArrayList<TEvent>());
		xml=new ManitouXML(); 
		ademco=new Ademco685();
		surgard=new Surgard();
		start();
	}
	public void AddEvent(TEvent ev)
	{
		evlist.add(ev);
		// Cleared here; the loop sets it again after a successful send or a send exception.
		setLastSent(false);
	}
	@Override
	  public void run() 
	{
		// Reset to 1 each tick; becomes -1 when polling or a ManitouXML heartbeat fails, sending
		// this tick to the reconnect branch. ADEMCO685 heartbeats return 0, which does not count
		// as failure.
		int success=1;
		while(true)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}			
			try {
				success = 1;
				   if (connected)
					   PollSocket(CSsock);
				
			} catch (SocketTimeoutException e) {			
			} catch (SocketException e1) {
				e1.printStackTrace();
				success=-1;
			} catch (IOException e) {
				e.printStackTrace();
				success=-1;
			}
			// The counter keeps rising while the conditions are false, so the heartbeat fires on
			// the first tick where all of them hold. doHeartbeat is cleared after each one, so
			// every further heartbeat must be requested with setDoHeartbeat.
			if (++cntheartbeat>=T_HEARTBEAT)
			{
				if(connected && doHeartbeat && isRemoteConnected())
				{
					cntheartbeat=0;
					doHeartbeat=false;
					try 
				    {
					        CSsock.setSoTimeout(1000);
					        if(protocol.equals("ManitouXML") )
					        {
					        	if (!this.closesock)
					        	{
									xml.cfgXML(sender);
										try {
											success = xml.sendHeartBeat();
										} catch (IOException e) 
										{
										   e.printStackTrace();
										   success = -1;
										}
					        	}
					        	else
					        	{
					        		// In close mode a ManitouXML heartbeat tick closes the socket
					        		// instead of sending anything.
					        		try {
										CSsock.close();
										System.out.println("TCP-VCP closed");				
										connected=false;
									} catch (IOException e) {
										e.printStackTrace();
									}			        											
											
									connected=false;
					        	}
					        }
					        else if (protocol.equals("ADEMCO685"))
					        {
					        	ademco.cfg685(sender);									
					        	success = ademco.sendHeartBeat();
					            
					        }
					        else
					        {
					        	surgard.cfgSG(sender);									
					        	success = surgard.sendHeartBeat();
					            
					        }
				    } catch (SocketException e) 
				    {
				    	  e.printStackTrace();
				    }
				}
			}
			if(success !=-1 && (connected || closesock))
			{
				if(evlist.size()>0  )
				{
					if(!connected)
					try {
						ConnectSocket(false);
					} catch (IOException e) {					
						e.printStackTrace();
					}
					// countTrySend is reset only when a new event is started, so failed retries of
					// the same event accumulate.
					if(curev==null)
					   countTrySend = 0;
					curev=evlist.get(0);	
					// Events without a good subscriber or event code are dropped unsent; continue
					// moves to the next tick.
					if(!tool.isGoodString(curev.getSubscriber()) || !tool.isGoodString(curev.getevent())){
						evlist.remove(0);
						curev=null;
						continue;
					}								
					// Each tick adds one event to a single open packet and dequeues it. iniXML
					// leaves an open packet untouched, so the whole backlog goes out as one packet
					// once the queue is empty. Codes starting with 'N' take the SIA form, others
					// the CID form.
					if(protocol.equals("ManitouXML") )
					{
						xml.cfgXML(sender);
						xml.iniXML(line, curev.getSubscriber());
						
						try {
							if(curev.getevent().charAt(0)=='N')
								xml.addXML(xml.ToManitouSIAEvent(curev,true));
							else
							    xml.addXML(xml.ToManitouCIDEvent(curev,true));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						evlist.remove(0);
					}else if (protocol.equals("ADEMCO685"))
					{
						ademco.cfg685(sender);
						ademco.ini685(line);
						
						try {
							ademco.ToAdemco685CIDEvent(curev);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							// A positive result means at least one acknowledging character came
							// back. 0 or -1 keeps the event at the head for retry, and the sixth
							// such failure in a row marks the link down.
							if(ademco.send685()>0)
							{
								setLastSent(true);
								evlist.remove(0);
								curev=null;
							}
							else
							{
								   countTrySend++;
								   if(countTrySend>5)
								   {	  
								   	  countTrySend=0;
									  connected = false;	//force reconnect 				  
								   }
							}
						} catch (UnknownHostException e) 
						{
							e.printStackTrace();
							setLastSent(true);
						} catch (IOException e) 
						{
							e.printStackTrace();
							setLastSent(true);
						}
					} 
					else if (protocol.equals("SURGARD"))
					{
						surgard.cfgSG(sender);
						surgard.iniSG(line);
						
						// Event codes starting with 'N' or 'O' take the SIA form, others the CID
						// form.
						if(curev.getevent().charAt(0)=='N' || curev.getevent().charAt(0)=='O')
						   surgard.ToSurgardSIAEvent(curev);						
						else
						   surgard.ToSurgardCIDEvent(curev);
						try {
							if(surgard.sendSG()>0)
							{
								setLastSent(true);
								evlist.remove(0);
								curev=null;
							}
							else
							{
								   countTrySend++;
								   if(countTrySend>5)
								   {	  
								   	  countTrySend=0;
									  connected = false;	//force reconnect 				  
								   }
							}
						} catch (IOException e) {
							setLastSent(true);
							e.printStackTrace();
						}						
					}
					
				}
				else if (protocol.equals("ManitouXML") && xml.isHasData() )
				{
					xml.endXml();
					try {
						if(!connected)
							xml.setHasData(false);
						else
						{	
							if(xml.sendXML()>0)
							{
							   	setLastSent(true);
								if (this.closesock)
								{
									CSsock.close();
									System.out.println("TCP-VCP closed");
									connected=false;									
								}	
							}
							else
							{
								   countTrySend++;
								   if(countTrySend>5)
								   {	  
								   	  countTrySend=0;
									  connected = false;	//force reconnect 				  
								   }
							}
						}
					} catch (IOException e) 
					{
						setLastSent(true);
						e.printStackTrace();
					} 						
				}				  				  
			}
			else
			   {
				  // Marks the link down and redials only while remoteConnected is set; otherwise
				  // the thread keeps ticking disconnected.
				  connected = false;	//force reconnect 				  
				  if(isRemoteConnected())
				  try {
					   ConnectSocket(false);
				   } catch (IOException e) {					
					   e.printStackTrace();
				   }
			   }
	
		}
		
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	public boolean isDoHeartbeat() {
		return doHeartbeat;
	}
	public void setDoHeartbeat(boolean doHeartbeat) {
		this.doHeartbeat = doHeartbeat;
	}
	public boolean isLastSent() {
		return lastSent;
	}
	public void setLastSent(boolean lastSent) {
		this.lastSent = lastSent;
	}
	public boolean isRemoteConnected() {
		return remoteConnected;

	}

	public void setRemoteConnected(boolean remoteConnected) {
		this.remoteConnected = remoteConnected;
	}

}
