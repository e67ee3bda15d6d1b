/*
 * Handles one JSON connection accepted by ServerJSON by reading a single line. If that line is a
 * JSON array whose first object has an event key, it maps the whole array to TEvent objects, adds
 * each one to the shared CSThread and answers with an <ACK> line. In every case, the socket is
 * closed when run ends.
 */
package ssl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrenor.server.models.TEvent;

import fenlarel.CSThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerJSONThread extends Thread
{ 
  	Socket		socket;
    String    uid=null;
    int privlevel=-1;
    private CSThread thread;
    
    ServerJSONThread(Socket socket,CSThread th)
   { 
     this.socket = socket; 
     thread=th; 
   }

   public void run()
   {   
	   try{
		  
	      String jsontxt="";
	      PrintWriter 		printWriter = new PrintWriter(socket.getOutputStream(), true);
	      BufferedReader     bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	      
	      // Appending to an empty string turns end of stream into the text "null". JSONArray
	      // rejects that text, so the catch below logs it and the socket is closed.
	      jsontxt+=bufferedReader.readLine();
	      
		  System.out.println("incoming-> "+jsontxt);

	      JSONArray ja = new JSONArray(jsontxt);
          JSONObject js = ja.getJSONObject(0);
          if (js.has("event"))
            {                                                                       
              ObjectMapper mapper = new ObjectMapper();
              List<TEvent> evlist = mapper.readValue(jsontxt, mapper.getTypeFactory().constructCollectionType(List.class, TEvent.class));
              for (int i = 0; i < evlist.size(); i++)
                  thread.AddEvent(evlist.get(i));
              
              
              printWriter.println("<ACK>\r\n");
              System.out.println("ANSWER-> <ACK>\r\n");
            }
	      interrupt();
	      
	   }catch(IOException e)
	   {
	      e.printStackTrace();
	   } catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	   }
}
