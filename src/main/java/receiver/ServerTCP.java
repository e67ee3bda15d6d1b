/*
 * Accepts TCP connections on a configured port in its own thread, and hands each accepted socket,
 * with the shared CSThread and the AES key, to a new TcpSIADC09ServerThread that starts itself.
 * The constructor binds the port and starts the accept loop, so creating the object is all a
 * caller has to do.
 */
package receiver;

import fenlarel.CSThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class ServerTCP extends Thread
{
    @Autowired   private ApplicationContext applicationContext;

    private ServerSocket server;
    private String aesKey;
    private CSThread thread;

    public ServerTCP(CSThread th,String port,String key) throws NumberFormatException, IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException, UnrecoverableKeyException 
    {       
      
        aesKey=key;
        thread=th;
        // Integer.parseInt throws NumberFormatException for a non-numeric port, and binding throws
        // IOException if the port is taken; in either case no thread is started.
        server=new ServerSocket(Integer.parseInt(port));        
        this.start();        
                
    }

    @Override
    public void run()
    {
        
    	while (true) 
        {
    		try {
                // each connection is on a unique socket
                java.net.Socket sock = server.accept();
                System.out.print("TCPSIA connection from:"+ sock.getInetAddress().toString());    
                // Failures while setting up the handler, such as setting its socket timeout, are
                // printed and the loop goes on accepting.
                new TcpSIADC09ServerThread(thread,sock,aesKey);
    			
            } catch (SocketTimeoutException se) {                
                
            } catch(IOException ioe) {
                ioe.printStackTrace();

            } catch (JSONException jse) {
                jse.printStackTrace();   
            }
            catch(Exception ue) {
                ue.printStackTrace();
            }
            
        }
    }



}
