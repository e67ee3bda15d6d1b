/*
 * Keeps a TLS connection open to a cloud server and reads JSON lines from it, feeding events into
 * the shared CSThread and answering each batch with an ack line. The constructor itself runs this
 * loop forever. On the first pass it is not connected, so it calls ConnectSocket, which loads a
 * trust store, opens a TLSv1.2 socket to port 11112, sets a 15-second read timeout and sends the
 * csId. A lost connection, end of stream or read timeout closes the socket and reconnects, with a
 * 30-second wait after each failed attempt. An undeploy message drops the link for about a minute,
 * and a keepalive message turns on heartbeats in CSThread.
 */
package ssl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrenor.server.models.TEvent;

import fenlarel.CSThread;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientJSON
{
    private static String DEFAULT_JAVA_KEYSTORE_PW="KEYSTORE_PASSWORD_PLACEHOLDER";
    /**
     * Read relative to the working directory every time ConnectSocket runs.
     */
    private static String DEFAULT_JAVA_KEYSTORE_FILE="clienttrust.jks";
    private int CLOUDPORT=11112;
    
    /**
     * Shared by the receive loop and ConnectSocket: ConnectSocket sets it only after the handshake
     * and the csId line succeed, and the loop clears it on each disconnect.
     */
    private boolean connected=false;
    private CSThread csThread;
	private String jsontxt;
    private String cloud;
    private SSLSocket sslsocket;
    private String csId;
    private PrintWriter printWriter;
    private BufferedReader  bufferedReader;
    private String trustcert;
    private int cntheartbeat=0;
    private int keepaliveCnt=0;


    /**
     * Never returns normally, because the caller's thread stays in this loop. It leaves only
     * through an exception thrown by ConnectSocket or by a sleep inside the catch block.
     */
    public ClientJSON (String server, String CSid, CSThread th,String trustcerts) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, JSONException, InterruptedException  
    {
      
        csId = CSid;
        csThread = th;
        cloud=server;
        trustcert=trustcerts;
       
        while(true)
        {
            try {
                Thread.sleep(100);
                csThread.setRemoteConnected(connected);
                if(connected) {
                	jsontxt = bufferedReader.readLine(); //throws SocketTimeoutException when no data arrives in time, null on end of stream
                }
                JSONArray     ja = null;
                JSONObject    js = null;                                                                                   
                                                                                                
	            // A null jsontxt means the server closed the stream; like being disconnected, it
	            // leads to the else branch, which closes the socket and reconnects.
	            if (jsontxt != null && connected) {     
	            	cntheartbeat = 0; //if we reach here, then communication has recovered
	            	if (jsontxt.length()>10)
	            	{
	            		System.out.println("incoming-> "+jsontxt);


                        try {
                            ja = new JSONArray(jsontxt);
                            js = ja.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Text that is not a JSON array with an object as its first element is
                        // logged and skipped, and the connection stays up.
                        if (js == null) continue;
	                    if(js.has("event")){
	                                                                                        
	                        ObjectMapper mapper = new ObjectMapper();
	                        // Jackson maps the whole line, not just the first object, to a list of
	                        // TEvent. Every element must therefore fit TEvent, or readValue throws
	                        // an IOException that drops the connection through the catch below.
	                        List<TEvent> evlist = mapper.readValue(jsontxt, mapper.getTypeFactory().constructCollectionType(List.class, TEvent.class));
	                        for (int i = 0; i < evlist.size(); i++)
	                            csThread.AddEvent(evlist.get(i));
	                        
	                        int timeout = 0;
	                        // Checks every 10 ms whether CSThread reports the last event as sent,
	                        // but sends the ack even if the wait runs out.
	                        while ((csThread.isLastSent() == false) && timeout < 2000) {//max wait is 20 seconds
	                            Thread.sleep(10);  
	                            timeout++;
	                        }
	                        
	                        printWriter.println("{\"ack\":true}\r\n");									
	                        System.out.println("{\"ack\":true}\r\n");
	                    }
	                    else if (js.isNull("undeploy")==false){                    	                        
	                    	Thread.sleep(1000);
	                    	sslsocket.close();
		                    connected=false;
		                    csThread.setRemoteConnected(connected);
		                    // Spreads out reconnects using keepaliveCnt, of which only the low
		                    // nine bits count; for example, 600 gives 600 & 511 = 88, which adds
		                    // 880 ms.
		                    int extradelay = (keepaliveCnt & 0x1FF)*10; //max 5110ms
	                        // After this sleep, connected is false while jsontxt still holds the
	                        // undeploy line, so the next pass takes the else branch and
	                        // reconnects.
	                        Thread.sleep(60000+extradelay);//wait during 60'' + additional up to 5"
	                    }
	                    else if (js.isNull("keepalive")==false){ //cloud is asking to send always connected, not only on events/commands
	                    	// Kept only to size the reconnect delay after a later undeploy.
	                    	keepaliveCnt = js.getInt("keepalive");	                    	
	                        csThread.setDoHeartbeat(true);	                        	                        
	                    }
	                }
	            } else {
	            	if (connected) sslsocket.close();
	                
	                System.out.println("Cloud connection lost Re-connecting (p1)");
	            	if (!ConnectSocket()) {
		                connected=false;
		                //put a timeout on reconnection, no point in trying at full CPU speed to reconnect
		                Thread.sleep(30000);
		                continue;
	                }
	            }        
            } 
            catch (IOException |InterruptedException  io) //on timeout or connection loss
            {
                // This IOException includes the SocketTimeoutException from the 15-second read
                // timeout, so a silent cloud link is torn down and rebuilt.
                if(connected) sslsocket.close();
                System.out.println("Cloud connection lost Re-connecting (p2)");
                connected=false;
                io.printStackTrace();

                if (!ConnectSocket()) {
	                connected=false;
	                //put a timeout on reconnection, no point in trying at full CPU speed to reconnect
	                Thread.sleep(30000);
	                continue;
                }
            }      

        }
        
    }



    /**
     * Builds a new trust store, SSL context and socket on each call. Keystore read, context init,
     * connect and handshake errors return false so the caller can retry. The writer, reader and
     * connected flag are set only once every step has succeeded.
     */
    public boolean ConnectSocket() throws NoSuchAlgorithmException, KeyStoreException, CertificateException, JSONException, IOException  {
        
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        System.out.println("Cloud connection : Keystore accesed ");
        try (FileInputStream keystoreFile = new FileInputStream(DEFAULT_JAVA_KEYSTORE_FILE)) {
        	keystore.load(keystoreFile, DEFAULT_JAVA_KEYSTORE_PW.toCharArray());
        } catch (IOException e1) {
        	e1.printStackTrace();
        	return false;
        }
        System.out.println("Cloud connection : Keystore loaded ");
        trustManagerFactory.init(keystore);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        TrustManager[] trustm = trustManagerFactory.getTrustManagers();
        // With ALLCERTS, a server certificate is accepted if either the loaded store or the
        // platform's default trust store trusts it. The store is checked first, and the platform
        // check runs only if the store rejects the certificate.
        if (trustcert.equals("ALLCERTS")) {
            TrustManagerFactory platformTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            platformTrustFactory.init((KeyStore) null);
            final X509TrustManager storeTrust = firstX509(trustm);
            final X509TrustManager platformTrust = firstX509(platformTrustFactory.getTrustManagers());
            trustm = new TrustManager[] { new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    X509Certificate[] a = storeTrust.getAcceptedIssuers();
                    X509Certificate[] b = platformTrust.getAcceptedIssuers();
                    // Issuers from both sources are joined with the store's first; for example, 2
                    // and 140 certificates give an array of 142.
                    X509Certificate[] all = new X509Certificate[a.length + b.length];
                    System.arraycopy(a, 0, all, 0, a.length);
                    System.arraycopy(b, 0, all, a.length, b.length);
                    return all;
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    try {
                        storeTrust.checkClientTrusted(certs, authType);
                    } catch (CertificateException e) {
                        platformTrust.checkClientTrusted(certs, authType);
                    }
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    try {
                        storeTrust.checkServerTrusted(certs, authType);
                    } catch (CertificateException e) {
                        platformTrust.checkServerTrusted(certs, authType);
                    }
                }
            }};
        }
        try {
        	context.init(null, trustm, new SecureRandom());
        } catch (KeyManagementException e1) {
        	e1.printStackTrace();
        	return false;
        }
        System.out.println("Cloud connection : SSL context created ");
        SSLSocketFactory factory = context.getSocketFactory();
        try {
            sslsocket = (SSLSocket) factory.createSocket(cloud, CLOUDPORT );
            System.out.println("Cloud connection : SSL socket created ");
            // The certificate must name the cloud host.
            SSLParameters sslParameters = sslsocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslsocket.setSSLParameters(sslParameters);

            sslsocket.startHandshake();
            System.out.println("Cloud connection : SSL socket handshake finish ");
        } catch (UnknownHostException ue) { 
    		ue.printStackTrace();
    		return false;               	        	
    	} catch (IOException e) {            		
    		e.printStackTrace();
    		return false;
    	}
        System.out.println("Cloud connection : SSL socket connected ");
        // From now on, readLine waits at most 15 seconds, so the receive loop reconnects after
        // that much silence from the cloud.
        sslsocket.setSoTimeout(15000); //if no data in 15s, throw Exception
        printWriter = new PrintWriter(sslsocket.getOutputStream(), true);
        bufferedReader = new BufferedReader(new InputStreamReader(sslsocket.getInputStream()));        
        JSONObject js = new JSONObject();
        js.put("csId", csId);
        String jsonInString = js.toString();
        // The cloud receives the csId object as its first line, for example {"csId":"X"}; println
        // adds its own line ending after the explicit CRLF.
        printWriter.println(jsonInString+"\r\n");
        connected=true;
        System.out.println("Cloud connection : SSL socket central station ID credential sent:"+csId);	
        return true;
    }

    /**
     * Returns the first X509TrustManager in the array, or throws KeyStoreException if there is
     * none; ConnectSocket passes that exception on to its caller.
     */
    private static X509TrustManager firstX509(TrustManager[] managers) throws KeyStoreException {
        for (TrustManager m : managers) {
            if (m instanceof X509TrustManager) return (X509TrustManager) m;
        }
        throw new KeyStoreException("No X509TrustManager available");
    }
    
}
