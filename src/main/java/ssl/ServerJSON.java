/*
 * Runs a blocking TLS accept loop in the caller's thread and starts one ServerJSONThread for each
 * accepted connection, passing along the shared CSThread. The constructor never returns, because
 * InitServer loops forever.
 */
package ssl;

import fenlarel.CSThread;

import java.io.IOException;
import java.util.Arrays;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class ServerJSON
{	
	 private static String[] tlsProtocol = { "TLSv1.2", "TLSv1.1", "TLSv1" };
	 private static String[] tlsCipherSuite = {"TLS_DHE_DSS_WITH_AES_128_CBC_SHA256",
												"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
	                                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
	                                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
	                                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256"
	                                            };

	public ServerJSON(String port,CSThread th) throws NumberFormatException, IOException, InterruptedException {
        InitServer(Integer.parseInt(port),th);
        
    }

	 public static void InitServer(int port,CSThread th) throws 
	    IOException, InterruptedException       
	  {    
	    // These JVM-wide properties name the server certificate store, and they take effect only
	    // if no default SSL context has been created in this JVM yet.
	    System.setProperty("javax.net.ssl.keyStore","server.jks");
	    System.setProperty("javax.net.ssl.keyStorePassword","KEYSTORE_PASSWORD_PLACEHOLDER"); 
	       
	    SSLServerSocketFactory factory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault( );
	    SSLServerSocket serverSocket =	(SSLServerSocket) factory.createServerSocket( port );
	    
	    // Protocols are limited to the three listed versions, while cipher suites stay at the
	    // factory defaults printed on the next line.
	    serverSocket.setEnabledProtocols(tlsProtocol);
	    System.out.println(Arrays.toString(serverSocket.getEnabledCipherSuites()));
	    serverSocket.setNeedClientAuth(false);
	    
	    System.out.println("CS-JSONrx Server up & ready for connections on port:"+port);	    
	    while( true ){	     	      
	       new ServerJSONThread(serverSocket.accept(),th).start();
	       // Pausing after each start limits acceptance to about one connection every 1.1 seconds.
	       Thread.sleep(1100); //time for job to start
	    }    	 
	 }

}
