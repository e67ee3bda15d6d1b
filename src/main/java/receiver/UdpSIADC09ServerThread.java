/*
 * Receives SIA DC-09 frames as UDP datagrams on one bound port in a single thread. It passes each
 * frame to SIADC09Receiver.SiaParse with the AES key and CSThread, and sends any acknowledgement
 * back to the address and port the datagram came from. The constructor binds the socket and starts
 * the thread; run repeats process until an exception escapes it, then closes the socket and ends.
 */
package receiver;

import fenlarel.CSThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import tools.Sniffer;
import tools.tool;

public class UdpSIADC09ServerThread extends Thread 
{

    @Autowired private ApplicationContext applicationContext;
    private DatagramSocket socket;
    private CSThread thread;
    private String aesKey;
    
         
    public UdpSIADC09ServerThread(CSThread th,String port,String aes) throws Exception 
    {
        super("UdpSIADC09ServerThread");
        thread=th;
        socket=new DatagramSocket(Integer.parseInt(port)); 
        aesKey=aes;
        System.out.println(" ***>>>SIA UDP SIADC09 Receiver START>>>>*** Listening on Port:"+port);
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
                socket.close();
                System.out.println("<<<<<< Exiting UDP SIADC09 Server Thread <<<<<<<<");
                interrupt();
                return;
            }
        }
    }
				
    private void process() throws Exception 
    {

        // receive cuts a datagram longer than 4096 bytes to the buffer size, so only its first
        // 4096 bytes reach the parser.
        byte in[]=new byte[4096];
        DatagramPacket packet = new DatagramPacket(in, in.length);
        socket.receive(packet);

        String now=tool.traceTime();
        
        StringBuilder trace=new StringBuilder();
        
        
        // Everything after receive is caught here, so a bad frame or a failed reply is only
        // logged; an exception from receive or traceTime still escapes to run and ends the thread.
        try
        {
            int cnt = packet.getLength();
            byte in1[] = packet.getData();
            // As on the TCP path, two zero bytes pad the copy and cnt carries the real length; for
            // example, a 60-byte datagram gives a 62-byte array.
            byte incoming[]=new byte[cnt+2];
            for (int i=0;i<cnt;i++) incoming[i]=in1[i];
            
            String packetIP=packet.getAddress().toString().substring(1);
                         
            trace.append("\n"+now+"SIA UDPRX:"+packetIP+":"+packet.getPort()+"<-, "+packet.getLength()+ " bytes \n");
            String siaRx = new String(incoming,StandardCharsets.ISO_8859_1);
            trace.append(siaRx);
             System.out.println(trace.toString());
            

            byte ack[] = SIADC09Receiver.SiaParse(incoming,cnt,aesKey,thread); //process the frame
            
            
            if (ack!=null) {
                DatagramPacket ackdt = new DatagramPacket(ack, ack.length);
                // Setting the sender's address and port sends the ACK back to whichever host sent
                // this datagram.
                ackdt.setAddress(packet.getAddress());
                ackdt.setPort(packet.getPort());
                try {
                	socket.send(ackdt);
                } catch (IOException e) {
                	e.printStackTrace();
                }
                System.out.println("SIADC09 UDP ACK: "+ Sniffer.SniffIncoming(ack, 0, ack.length)+"\r\n");
            }
            
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	trace.append("\n KO DEBUG "+e.getMessage());
        }
        
       
        
       
    }




}
