/*
 * Decodes SIA DC-09 alarm frames that arrive as raw bytes or Base64, checks their CRC, decrypts
 * AES payloads in place, and turns ADM-CID and SIA-DCS messages into TEvent objects passed to the
 * caller's CSThread. SiaParse drives the work. It calls Calc_CrcSIA to verify the frame, then one
 * of the two ack builders to produce the reply bytes, or returns null when it rejects the frame or
 * sends no reply. Both ack builders call Calc_CrcSIA again over their own output. posQuote, the
 * offset of the first quote, is carried from the parsed frame into the ack so the reply uses the
 * same binary (7) or ASCII-hex (9) CRC header.
 */
package receiver;

import com.ralrenor.server.models.TEvent;

import fenlarel.CSThread;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

import tools.tool;

public class SIADC09Receiver {

	public SIADC09Receiver() {
	}
	
	/**
	 * Computes a reflected CRC-16 (polynomial 0xA001, initial value 0) over len bytes starting at
	 * off, feeding each byte low bit first. Each step XORs the CRC's low bit into the data bit,
	 * shifts the CRC right and applies the polynomial when that bit was 1. Only bit 0 of temp is
	 * tested, so sign extension from shifting the signed byte never reaches a tested bit within
	 * eight steps. The result is masked to 0..0xFFFF, and len 0 returns 0.
	 */
	static public int Calc_CrcSIA(byte[] bytes, int off, int len)
	{
		byte		temp=0;
		int			crc=0x0000,cnt,j;
		
		for (cnt=0; cnt<len; cnt++)
		{
			temp = bytes[cnt+off];
			for (j=0; j<8; j++)
			{
				temp = (byte)(temp ^ (byte)(crc & 0x0001));
				crc >>= 1;
				if ((temp & 0x01) != 0) crc ^= 0xA001;
				temp >>=1;
			}
		}
		crc &= 0xFFFF;
		return crc;
	}
	
	/**
	 * Parses one frame of cnt bytes and overwrites incoming along the way, since Base64 decoding,
	 * hex decoding and decryption all write back into it. Returns ack bytes for an accepted
	 * ADM-CID, NULL or SIA-DCS message. Returns null for a bad header, a CRC mismatch, data that
	 * runs out early, or ACK, NAK and other ids.
	 */
	static public byte[] SiaParse(byte[] incoming,int cnt, String aeskey,CSThread thread)
	{
		// A frame that does not start with LF is treated as Base64 text. The whole array is
		// decoded, not just cnt bytes, and the result must itself start with LF; it is copied over
		// the front of incoming, which must therefore be at least as long.
		if (incoming[0] != 0x0A)
		{
			if (incoming[0] <= ' ') return null;
			Base64 decoder=new Base64();
			byte[] decoded=decoder.decode(incoming);
			if (decoded[0] != 0x0A) return null;
			for (int i=0; i<decoded.length; i++) incoming[i]=decoded[i];
			cnt=decoded.length;
		}
		
		// In the binary header the CRC takes bytes 1-2 and the length 3-6, putting the quote at 7;
		// when byte 9 is a quote, the CRC is four ASCII hex characters at 1-4 and the length sits
		// at 5-8.
		int posQuote=7;  // offset quote char in SIA header
		if (incoming[9] == '\"') posQuote=9;  // b'\x0A\xfe\x04\xca\xe6\"SIA-DCS\"0005\"*ACK\"034C0#0010[]\x05'

		// The CRC covers the quote through the byte before the last, leaving out the trailing CR:
		// with cnt 30 and posQuote 7 it spans 22 bytes, indices 7 to 28.
		int crc=Calc_CrcSIA(incoming, posQuote,cnt-(posQuote+1));
		byte cr1=(byte)(crc>>8);
		byte cr2=(byte)(crc & 0x00FF);
		
		byte cr1Rx=incoming[1];
		byte cr2Rx=incoming[2];
		if (posQuote==9)
		{
		    // Four hex characters become two bytes, e.g. "A1B2" gives 0xA1 and 0xB2.
		    cr1Rx=(byte) ((tool.charToNibble(incoming[1]) << 4) | tool.charToNibble(incoming[2]));
		    cr2Rx=(byte) ((tool.charToNibble(incoming[3]) << 4) | tool.charToNibble(incoming[4]));
		}

		boolean		ignoreCrc=false;
		// ignoreCrc is false here, so any mismatch logs and rejects the frame.
		if ((cr1 != cr1Rx) || (cr2 != cr2Rx))
		{
			if (! ignoreCrc)
			{
				System.out.println("SIA DC09 CRC error");
				return null;
			}
		}
		
		boolean encrypted=false;
		
		// A '*' right after the quote marks an encrypted id; the hex text after the first '[' up
		// to the final byte is the ciphertext.
		if (incoming[posQuote+1] == '*')
		{
			encrypted=true;
			int cipherlen=0;
			int i, j;
			for (i=posQuote+1; i<cnt; i++)
			{
				if (incoming[i] == '[')
				{
					i++;
					// i now indexes the first hex character; the last byte is excluded, so
					// cipherlen hex characters yield cipherlen/2 bytes.
					cipherlen=cnt-1-i;
					int srcPos=i;
				    // Hex pairs are packed in place: byte j is written at i+j while reading from
				    // i+2j, so writes never overtake unread input.
				    for (j=0; j<(cipherlen>>1); j++) 
				    {
					    byte hn=(byte) (tool.charToNibble(incoming[srcPos]) << 4);
					    byte ln=tool.charToNibble(incoming[srcPos+1]);
				    	incoming[i+j]=(byte)(hn | ln);
				    	srcPos+=2;
				    }
				    byte[] keyBytes={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
				    byte[] iv={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
				    // A 32-character key is read as hex into 16 bytes for AES-128; any other key
				    // uses the string's bytes in the platform charset, and a length AES rejects
				    // surfaces as an InvalidKeyException below.
				    if (aeskey.length() == 32)
				    {
				    	// construct key bytes from hex string
				    	for (int i1=0, arrayIndex=0; i1<aeskey.length(); i1+=2, arrayIndex++) {
						    keyBytes[arrayIndex] = Integer.valueOf(aeskey.substring(i1, i1 +2), 16).byteValue();
						}
					}
					else
					{
						keyBytes=aeskey.getBytes();
					}
					SecretKey key = new SecretKeySpec(keyBytes, "AES");
					try
					{
						// construct a Cipher instance
						Cipher cipher=Cipher.getInstance("AES/CBC/NOPADDING");
						try
						{
							// do the decryption
							cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
							try {
								// Decrypts in place with a zero IV and no padding, so the byte
								// count must be a multiple of 16; any exception is only printed,
								// and parsing then continues over whatever bytes are there.
								cipher.doFinal(incoming, i, cipherlen>>1, incoming, i);
							} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
								e.printStackTrace();
							}
						}
						catch (InvalidKeyException | InvalidAlgorithmParameterException e)
						{
							e.printStackTrace();
						}
					}
					catch (NoSuchAlgorithmException | NoSuchPaddingException e)
					{
						e.printStackTrace();
					}
					// Only the first '[' is handled; if there is none, the loop ends with i equal
					// to cnt and cipherlen 0.
					break;
				}
			}
			// The logged copy runs from the frame start through the decrypted bytes.
			int eflen=i+1+(cipherlen>>1);
			byte[] decrypt=new byte[eflen];
			for (i=0; i<eflen; i++) decrypt[i]=incoming[i];
			String text = new String(decrypt, StandardCharsets.ISO_8859_1);
			System.out.println("SIA TEXT : " + text);
		}
		
		// Parsing reads only the first cnt bytes; a get past that limit throws
		// BufferUnderflowException, while the remaining() checks return null in most loops.
		ByteBuffer bb=ByteBuffer.wrap(incoming,0,cnt);
		
		bb.get();		// ignore 0x0A
		bb.getChar();	// ignore CRC

		if (posQuote==9) bb.getChar();	// ignore CRC lenght high word

		// The four length characters are read only to advance the buffer; their value is never
		// checked.
		String plen="";
		plen += (char) bb.get();
		plen += (char) bb.get();
		plen += (char) bb.get();
		plen += (char) bb.get();
		
		char cometes=(char)bb.get();
		if (cometes != '\"') return null;
		String id="";
		// The id runs to the next quote, e.g. SIA-DCS, *SIA-DCS or ADM-CID, and its contents
		// choose the branch below.
		while ((cometes=(char)bb.get()) != '\"')
		{
			id+=cometes;
		}
		// Four sequence characters, echoed back in the ack.
		String seq="";
		seq += (char) bb.get();
		seq += (char) bb.get();
		seq += (char) bb.get();
		seq += (char) bb.get();
		String subscriber="";
		String evcode="";
		String idd="";
		String pid="";
		String num="";
		String aliasNum="";
		String area="";
		String appid="";
		String SN="";

		char ch;
		// Skips the receiver and line prefix up to '#'; the account then runs up to '['.
		while ((ch=(char)bb.get()) != '#')  // #
		{
			if (bb.remaining() == 0) return null;
		}
		while ((ch=(char)bb.get()) != '[')
		{
			subscriber += ch;
			if (bb.remaining() == 0) return null;
		}
		// ADM-CID data such as #acct|1401 01 001] holds event code, area and zone separated by
		// spaces.
		if (id.contains("ADM-CID"))
		{
			// 4/2 modifiers
			while ((ch=(char)bb.get()) != '|')
			{
				if (bb.remaining() == 0) return null;
			}
			// if 2 modifiers skip the second modifier
			if (id.contains("*")) while ((ch=(char)bb.get()) != '|')
			{
				if (bb.remaining() == 0) return null;
			}
			// The first '|' loop consumes the account part; an encrypted id also passes a second
			// '|', because its decrypted text has one more '|'-terminated field in front.
			while ((ch=(char)bb.get()) != ' ')
			{
				evcode += ch;
				if (bb.remaining() == 0) return null;
			}
			while ((ch=(char)bb.get()) != ' ')
			{
				area += ch;
				if (bb.remaining() == 0) return null;
			}
			while ((ch=(char)bb.get()) != ']')
			{
				num += ch;
				if (bb.remaining() == 0) return null;
			}
			// An optional [M...] extension may follow the closing ']'.
			ch=(char)bb.get();
			if (ch == '[')
			{
				ch=(char)bb.get();
				if (ch == 'M')
				{
					String tmpAppId="";
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					// The four application-id characters are stored with their pairs swapped:
					// "ABCD" becomes "CDAB".
					appid="";
					appid+=tmpAppId.charAt(2);
					appid+=tmpAppId.charAt(3);
					appid+=tmpAppId.charAt(0);
					appid+=tmpAppId.charAt(1);
					// Eight serial characters are read only when at least eight bytes remain, and
					// stored with their pair order reversed: "01234567" becomes "67452301".
					if (bb.remaining() >= 8)
					{
						String tmpSN="";
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						SN="";
						SN+=tmpSN.charAt(6);
						SN+=tmpSN.charAt(7);
						SN+=tmpSN.charAt(4);
						SN+=tmpSN.charAt(5);
						SN+=tmpSN.charAt(2);
						SN+=tmpSN.charAt(3);
						SN+=tmpSN.charAt(0);
						SN+=tmpSN.charAt(1);
					}
				}
			}
	      	// SN and AppId are first set empty, then overwritten with the parsed values, which
	      	// stay empty when there was no M extension.
	      	TEvent event=new TEvent();
	      	event.setevent(evcode);
	      	event.setSN("");
	      	event.setAppId("");
	      	event.setSubscriber(subscriber);	      
	      	// Zone is set only for an all-digit value, but area is parsed directly, so a
	      	// non-numeric area throws NumberFormatException out of this method.
	      	if (tool.isNumberString(num)) event.setZone(Integer.parseInt(num));
	      	event.setSensor(null);
	      	event.setlastLocation(null);
	      	event.setArea(Integer.parseInt(area));
	      	event.setSN(SN);
	      	event.setAppId(appid);
	      	event.setcreatedAt(System.currentTimeMillis());
			// Codes starting with 1 or E become E plus the next three characters, and all others
			// become R: "1401" gives "E401", "3401" gives "R401". The code needs at least four
			// characters.
			if ((event.getevent().charAt(0) == '1') || (event.getevent().charAt(0) == 'E'))
			{
				event.setevent('E'+event.getevent().substring(1, 4));
			}	      	
			else event.setevent('R'+event.getevent().substring(1, 4));  // if not alarm, this is restore event
			if (event.getevent().equals("E60C"))
			{
				event.setevent("E602");
			}
			// E60B and E610 are still acknowledged but never handed to the thread.
			if ((event.getevent().equals("E60B") == false) && (event.getevent().equals("E610") == false))
				thread.AddEvent(event);
			// The reply is encrypted exactly when the incoming id was, and reuses posQuote so its
			// CRC header layout matches.
			if (encrypted) return SIADC09FormatCryptAck(subscriber,seq,aeskey,posQuote);
			else return SIADC09FormatAck(subscriber,seq,posQuote);
		}
		else if (id.contains("NULL"))
		{
			// NULL carries no event data; everything up to ']' is skipped.
			while ((ch=(char)bb.get()) != ']')
			{
				if (bb.remaining() == 0) return null;
			}
			ch=(char)bb.get();
			if (ch == '[')
			{
				ch=(char)bb.get();
				if (ch == 'M')
				{
					String tmpAppId="";
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					appid="";
					appid+=tmpAppId.charAt(2);
					appid+=tmpAppId.charAt(3);
					appid+=tmpAppId.charAt(0);
					appid+=tmpAppId.charAt(1);
					if (bb.remaining() >= 8)
					{
						String tmpSN="";
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						SN="";
						SN+=tmpSN.charAt(6);
						SN+=tmpSN.charAt(7);
						SN+=tmpSN.charAt(4);
						SN+=tmpSN.charAt(5);
						SN+=tmpSN.charAt(2);
						SN+=tmpSN.charAt(3);
						SN+=tmpSN.charAt(0);
						SN+=tmpSN.charAt(1);
					}
				}
			}
	      	TEvent event=new TEvent();
	      	event.setevent("E610");
	      	event.setSN("");
	      	event.setAppId("");
	      	event.setSubscriber(subscriber);	      
	      	event.setZone(0);
	      	event.setSensor(null);
	      	event.setlastLocation(null);
	      	event.setArea(0);
	      	event.setSN(SN);
	      	event.setAppId(appid);
			if (event.getevent().charAt(0) == '1')
				event.setevent('E'+event.getevent().substring(1, 4));
			else event.setevent('R'+event.getevent().substring(1, 4));  // if not alarm, this is restore event
			// NULL is acknowledged like an event message; no event reaches the thread from this
			// branch.
			if (encrypted) return SIADC09FormatCryptAck(subscriber,seq,aeskey,posQuote);
			else return SIADC09FormatAck(subscriber,seq,posQuote);
		}
		else if (id.contains("SIA"))
		{
			// 4/2 modifiers
			ch=(char)bb.get();
			// The get just before consumes the '#' or the first decrypted byte; the account part
			// up to '|' is then skipped as in the ADM-CID branch.
			while ((ch=(char)bb.get()) != '|')
			{
				if (bb.remaining() == 0) return null;
			}
			// if 2 modifiers skip the second modifier
			if (id.contains("*")) while ((ch=(char)bb.get()) != '|')
			{
				if (bb.remaining() == 0) return null;
			}
			// The first letter of the block, e.g. N in Nri1/BA01, starts the event code.
			evcode="";
			evcode+=(char)bb.get();

			ch=(char)bb.get();
			// Lowercase letters introduce optional fields: r is area, t or d is skipped up to '/',
			// i is id, p is pi. An uppercase letter or a non-letter ends them. For Nri1/BA01, the
			// r field skips 'i', collects area 1 and leaves ch at B.
			while (Character.isLetter(ch) && Character.isLowerCase(ch))
			{
				if (ch == 'r')
				{
					// area
					bb.get();
    				// Only digits are kept until '/'; other characters inside the field are
    				// dropped.
    				while (true)
    				{
    					ch=(char)bb.get();
    					if (bb.remaining() == 0) return null;
    					if (Character.isDigit(ch)) area+=ch;
    					if (ch == '/') break;
    				}
    				ch=(char)bb.get();
				}
				else if ((ch == 't') || (ch == 'd'))
				{
					// skip this field up to the next '/'
					while ((ch=(char)bb.get()) != '/')
					{
						if (bb.remaining() == 0) return null;
					}
					ch=(char)bb.get();
				}
				else if (ch == 'i')
				{
					// id
					bb.get();
    				// The character after i is skipped and digits are collected. A following '/'
    				// is consumed; otherwise ch keeps the non-digit for the next test.
    				while (Character.isDigit(ch=(char)bb.get()))
    				{
    					idd+=ch;
    					if (bb.remaining() == 0) return null;
    				}
					if (ch == '/') ch=(char)bb.get();
				}
				else if (ch == 'p')
				{
					// pi
					bb.get();
    				while (Character.isDigit(ch=(char)bb.get()))
    				{
    					pid+=ch;
    					if (bb.remaining() == 0) return null;
    				}
					if (ch == '/') ch=(char)bb.get();
				}
				else break;
			}
			// Letters complete the code and digits give the zone: BA01 makes evcode NBA and num
			// 01.
			while (Character.isLetter(ch))
			{
				evcode+=ch;
				if (bb.remaining() == 0) return null;
				ch=(char)bb.get();
			}
			while (Character.isDigit(ch))
			{
				num+=ch;
				if (bb.remaining() == 0) return null;
				ch=(char)bb.get();
			}
			// An optional *'...' alias keeps only letters and digits and stops at the first '/',
			// '|', quote or other character, so *'K12' gives K12.
			if (ch == '*')
			{
				// zone alias
				ch=(char)bb.get();
				if (ch == '\'')
				{
    				while (true)
    				{
    					ch=(char)bb.get();
    					if (ch == '/') break;
    					else if (ch == '|') break;
    					else if (ch == '\'') break;
    					else if (Character.isLetter(ch) || Character.isDigit(ch)) aliasNum+=ch;
    					else break;
    				}					
				}
			}
			// Skips to the block's closing ']', which ch may already hold.
			while (ch != ']')
			{
				if (bb.remaining() == 0) return null;
				ch=(char)bb.get();
			}
			ch=(char)bb.get();
			if (ch == '[')
			{
				ch=(char)bb.get();
				if (ch == 'M')
				{
					String tmpAppId="";
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					tmpAppId+=(char)bb.get();
					appid="";
					appid+=tmpAppId.charAt(2);
					appid+=tmpAppId.charAt(3);
					appid+=tmpAppId.charAt(0);
					appid+=tmpAppId.charAt(1);
					if (bb.remaining() >= 8)
					{
						String tmpSN="";
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						tmpSN+=(char)bb.get();
						SN="";
						SN+=tmpSN.charAt(6);
						SN+=tmpSN.charAt(7);
						SN+=tmpSN.charAt(4);
						SN+=tmpSN.charAt(5);
						SN+=tmpSN.charAt(2);
						SN+=tmpSN.charAt(3);
						SN+=tmpSN.charAt(0);
						SN+=tmpSN.charAt(1);
					}
				}
			}
	      	TEvent event=new TEvent();
	      	event.setevent(evcode);
	      	event.setSN("");
	      	event.setAppId("");
	      	event.setSubscriber(subscriber);	      
	      	if (tool.isNumberString(num)) event.setZone(Integer.parseInt(num));
	      	event.setZoneUserBeacon(aliasNum);
	      	event.setSensor(null);
	      	event.setlastLocation(null);
	      	if (tool.isNumberString(area)) event.setArea(Integer.parseInt(area));
	      	event.setSN(SN);
	      	event.setAppId(appid);
	      	// SiaId and SiaPi default to 0 and are replaced only by all-digit values; the SIA code
	      	// is stored without the E/R rewrite and is always handed to the thread.
	      	event.setSiaId(0);
	      	event.setSiaPi(0);
	      	if (tool.isNumberString(idd)) event.setSiaId(Integer.parseInt(idd));
	      	if (tool.isNumberString(pid)) event.setSiaPi(Integer.parseInt(pid));
	      	event.setcreatedAt(System.currentTimeMillis());
	      	thread.AddEvent(event);
			if (encrypted) return SIADC09FormatCryptAck(subscriber,seq,aeskey,posQuote);
			else return SIADC09FormatAck(subscriber,seq,posQuote);
		}
		else if (id.contains("ACK"))
		{
		}
		else if (id.contains("NAK"))
		{
		}
		// ACK, NAK and any unrecognised id produce no reply.
		return null;
	}

	/**
	 * Builds the plain ACK reply: LF, CRC, length, "ACK", the echoed sequence, L0#, the account
	 * and an empty [] block, ending in CR. posQuote 7 writes a binary two-byte CRC, and posQuote 9
	 * writes four ASCII characters, shifting the rest by two. sequence needs four characters. The
	 * frame takes posQuote + 15 + account length bytes, so accounts up to 105 characters fit the
	 * 129-byte buffer.
	 */
	static public byte[] SIADC09FormatAck(String subscriber, String sequence, int posQuote)
	{
		int				crc,cntack=0;
		byte	ack[]=new byte[129];	// buffers for SIA acknowledge
		ack[0]=0x0A;
		ack[2]=ack[1]=0;  // fill CRC with 0 that will be computed later

   		cntack=3;
   		if (posQuote==9)  // CRC lenght high word 0
   		{
			ack[4]=ack[3]=0;
			cntack=5;  	
   		}

   		int msglen=14+subscriber.length();  // bytes from the opening quote to just before the CR, the span the CRC covers
   		// The first four characters of the hex text become the length field; account "1234" gives
   		// msglen 18.
   		String plen=tool.BigHexaString(msglen, 2);  // 4 len ACK
   		ack[cntack++]=(byte) plen.charAt(0);
   		ack[cntack++]=(byte) plen.charAt(1);
   		ack[cntack++]=(byte) plen.charAt(2);
   		ack[cntack++]=(byte) plen.charAt(3);
   		
		ack[cntack++]='\"';  // "
		ack[cntack++]='A';
		ack[cntack++]='C';
		ack[cntack++]='K';
   		ack[cntack++]='\"';  // "
   		
   		ack[cntack++]=(byte) sequence.charAt(0);
   		ack[cntack++]=(byte) sequence.charAt(1);
   		ack[cntack++]=(byte) sequence.charAt(2);
   		ack[cntack++]=(byte) sequence.charAt(3);
   		
   		ack[cntack++]='L';
   		ack[cntack++]='0';
   		ack[cntack++]='#';
		for (int i=0; i<subscriber.length(); i++) ack[cntack++]=(byte) subscriber.charAt(i);
   		ack[cntack++]='[';
   		ack[cntack++]=']';
   		ack[cntack++]=0x0D;
   		// The CRC starts at the quote, which sits at posQuote in both layouts, and covers msglen
   		// bytes, so the final CR is excluded.
   		crc=Calc_CrcSIA(ack, posQuote,msglen);
   		if (posQuote==7)
   		{
			ack[1]=(byte)(crc >> 8);
			ack[2]=(byte)(crc & 0x00FF);
   		}
   		else
   		{
   			// if required convert the CRC into ASCII
   			String		crcs=tool.BigHexaString(crc, 2); 
		   	// The ASCII layout stores the first four characters of the CRC's hex text in bytes 1
		   	// to 4.
		   	ack[1]=(byte) crcs.charAt(0);
		   	ack[2]=(byte) crcs.charAt(1);
		   	ack[3]=(byte) crcs.charAt(2);
		   	ack[4]=(byte) crcs.charAt(3);
   		}
   		
 	  	// Only the cntack bytes actually written are returned.
 	  	byte[] ackformated=new byte[cntack];
  	  	for (int i=0; i<cntack; i++) ackformated[i]=ack[i];
	  	String text = new String(ackformated, StandardCharsets.UTF_8);
	  	System.out.println("SIA TEXT ACK" + text);

   		
   		return ackformated;
	}
	
	/**
	 * Builds the encrypted *ACK reply with the same header as SIADC09FormatAck. After '[' comes 32
	 * bytes of plaintext: 11 random characters, ']', '_' and a GMT timestamp. These bytes are
	 * AES-CBC encrypted with a zero IV and written back as 64 hex characters, followed by CR. The
	 * ']', '_' and timestamp exist only inside the plaintext.
	 */
	static public byte[] SIADC09FormatCryptAck(String subscriber, String sequence, String aeskey, int posQuote)
	{
		int				crc,cntack=0;
		byte	ack[]=new byte[256];	// buffers for SIA acknowledge
		ack[0]=0x0A;
		ack[2]=ack[1]=0;  // fill CRC with 0 that will be computed later

   		cntack=3;
   		if (posQuote==9)  // CRC lenght high word 0
   		{
			ack[4]=ack[3]=0;
			cntack=5;  	
   		}
   		int msglen=78+subscriber.length();  // bytes from the opening quote to just before the CR, the span the CRC covers
   		// 78 counts 14 framing bytes (quote, *ACK, quote, sequence, L0#, '[') plus 64 hex
   		// characters; account "1234" gives 82.
   		String plen=tool.BigHexaString(msglen, 2);  // 4 len ACK
   		ack[cntack++]=(byte) plen.charAt(0);
   		ack[cntack++]=(byte) plen.charAt(1);
   		ack[cntack++]=(byte) plen.charAt(2);
   		ack[cntack++]=(byte) plen.charAt(3);

		ack[cntack++]='\"';  // "
		ack[cntack++]='*';
		ack[cntack++]='A';
		ack[cntack++]='C';
		ack[cntack++]='K';
   		ack[cntack++]='\"';  // "
   		
   		ack[cntack++]=(byte) sequence.charAt(0);
   		ack[cntack++]=(byte) sequence.charAt(1);
   		ack[cntack++]=(byte) sequence.charAt(2);
   		ack[cntack++]=(byte) sequence.charAt(3);
   		
   		ack[cntack++]='L';
   		ack[cntack++]='0';
   		ack[cntack++]='#';
		for (int i=0; i<subscriber.length(); i++) ack[cntack++]=(byte) subscriber.charAt(i);
   		ack[cntack++]='[';
   		int poscrypt=cntack;
   		String chars="abcdefghijkmnopqrstuvwxyz0123456789";
   	    Random rnd = new Random();
	    // Eleven characters drawn from a 35-character set of lowercase letters and digits open the
	    // plaintext.
	    for (int i = 0; i < 11; i++)
	    { 
	    char c=chars.charAt(rnd.nextInt(chars.length()));
	    ack[cntack++]=(byte) c;
	    }
   		
   		ack[cntack++]=']';
   		ack[cntack++]='_';
   		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
   		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
   		Calendar cal = Calendar.getInstance();
   		String stamp= dateFormat.format(cal.getTime());
   		byte[] dateb=stamp.getBytes();
   		// HH:mm:ss MM-dd-yyyy is 19 characters for four-digit years, so 11 + 1 + 1 + 19 fills
   		// exactly the two 16-byte blocks encrypted below.
   		for (int i=0; i<19; i++)
   		{
   			if (dateb[i] == ' ') dateb[i]=',';
   			ack[cntack++]=dateb[i];  // AES needs , instead of space before date time
   		}
   		// encrypt
   		int cipherlen=2*16;  // aes128 block is 16 bytes
	    byte[] keyBytes={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	    byte[] iv={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	    byte[] crypt=new byte[64];
	    // The key is derived as in SiaParse: a 32-character key is hex-decoded, and any other is
	    // used as raw bytes.
	    if (aeskey.length() == 32)
	    {
	    	// construct key bytes from hex string
	    	for (int i=0, arrayIndex=0; i<aeskey.length(); i+=2, arrayIndex++) {
			    keyBytes[arrayIndex] = Integer.valueOf(aeskey.substring(i, i +2), 16).byteValue();
			}
		}
		else
		{
			keyBytes=aeskey.getBytes();
		}
		SecretKey key = new SecretKeySpec(keyBytes, "AES");
		try
		{
			// construct a Cipher instance
			Cipher cipher=Cipher.getInstance("AES/CBC/NOPADDING");
			try
			{
				// do the encryption
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				try {
					// Encrypts the 32 plaintext bytes from poscrypt into crypt; on any exception
					// only a stack trace is printed, and crypt keeps its zero bytes, which are
					// then sent as hex.
					cipher.doFinal(ack, poscrypt, cipherlen, crypt, 0);
				} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
					e.printStackTrace();
				}
			}
			catch (InvalidKeyException | InvalidAlgorithmParameterException e)
			{
				e.printStackTrace();
			}
		}
		catch (NoSuchAlgorithmException | NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		// convert crypt into hex string
   		cntack=poscrypt;
		// cntack is rewound to poscrypt, so the hex ciphertext overwrites the plaintext, high
		// nibble first; Character.forDigit yields lowercase a-f.
		for (int i=0; i<cipherlen; i++)
		{
			byte h=(byte) Character.forDigit((crypt[i] >> 4) & 0xF, 16);
			byte l=(byte) Character.forDigit((crypt[i] & 0xF), 16);
			ack[cntack++]=h;
			ack[cntack++]=l;
		}
   		ack[cntack++]=0x0D;
   		// The CRC covers msglen bytes from the quote, ending with the last hex character.
   		crc=Calc_CrcSIA(ack, posQuote,msglen);
   		if (posQuote==7)
   		{
			ack[1]=(byte)(crc >> 8);
			ack[2]=(byte)(crc & 0x00FF);
   		}
   		else
   		{
   			// if required convert the CRC into ASCII
   			String		crcs=tool.BigHexaString(crc, 2); 
		   	ack[1]=(byte) crcs.charAt(0);
		   	ack[2]=(byte) crcs.charAt(1);
		   	ack[3]=(byte) crcs.charAt(2);
		   	ack[4]=(byte) crcs.charAt(3);
   		}
   		
 	  	// Only the bytes actually written are returned.
 	  	byte[] ackformated=new byte[cntack];
  	  	for (int i=0; i<cntack; i++) ackformated[i]=ack[i];
	  	String text = new String(ackformated, StandardCharsets.UTF_8);
	  	System.out.println("SIA TEXT ACK" + text);
   		return ackformated;
	}
	
	

}
