/*
 * Serves one accepted TCP connection on its own thread. Each read of up to 512 bytes is treated as
 * one SIA DC-09 frame: it is logged, handed to SIADC09Receiver.SiaParse with the AES key and
 * CSThread, and any acknowledgement returned is written back on the same socket. The loop ends and
 * closes the socket on end of stream, on a read error, or after ten minutes without data.
 */
package receiver;

import fenlarel.CSThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import tools.Sniffer;
import tools.tool;

public class TcpSIADC09ServerThread extends Thread 
{

    @Autowired private ApplicationContext applicationContext;
    private Socket socket;
    private CSThread thread;
    private String aesKey;
    
         
    public TcpSIADC09ServerThread(CSThread th,Socket sock,String aes) throws Exception 
    {
        super("TcpSIADC09ServerThread");
        thread=th;
        socket=sock;
        // When this timeout expires, read throws SocketTimeoutException, which run handles like
        // any other failure by closing the connection.
        socket.setSoTimeout(10*60*1000); //10 min timeout
        aesKey=aes;
        this.start();        
    }

    public void run() 
    {
    	while(true) 
        {
            try 
            {
                process();
                
            } 
            catch (Exception e) 
            {
            	e.printStackTrace();
            	try {
            		socket.close();
            	} catch (IOException e1) {
            		e1.printStackTrace();
            	}
                System.out.println("<<<<<< Exiting TCP SIADC09 Server Thread <<<<<<<<");
                interrupt();
                return;
            }
        }
    }
				
    private void process() throws Exception 
    {
       
        byte in[]=new byte[512];
        

        String now=tool.traceTime();
        
        StringBuilder trace=new StringBuilder();
        
        InputStream inStream = socket.getInputStream();
        
   
        // One read returns whatever has arrived so far. A frame split across TCP segments, or two
        // frames in one read, therefore reach the parser exactly as received.
        int cnt = inStream.read(in,0,512);
        if (cnt<0) throw new Exception();
        // The copy is padded with two extra zero bytes, and cnt, not incoming.length, tells
        // SiaParse how many bytes are real; for example, 40 bytes read give a 42-byte array.
        byte incoming[]=new byte[cnt+2];
        for (int i=0;i<cnt;i++) incoming[i]=in[i];
       
        
        String packetIP=socket.getInetAddress().toString().substring(1);
                           

        trace.append("\n"+now+"SIA TCPRX:"+packetIP+":"+socket.getPort()+"<-, "+cnt+ " bytes \n");
        String siaRx = new String(incoming,StandardCharsets.ISO_8859_1);
        trace.append(siaRx);
         System.out.println(trace.toString());
        
        try
        {
           
          
                // Parse and write failures are caught here, so they are logged while the
                // connection stays open.
                byte ack[] = SIADC09Receiver.SiaParse(incoming,cnt,aesKey,thread); //process the frame
                                
                if (ack!=null) {
                    socket.getOutputStream().write(ack);
                    System.out.println("SIADC09 TCP ACK: "+ Sniffer.SniffIncoming(ack, 0, ack.length)+"\r\n");

                }
          
        
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	trace.append("\n KO DEBUG "+e.getMessage());
        }
        
       
        
       
    }




}
