/*
 * Static helpers with no mutable state, shared only through constant tables and patterns. They
 * cover input checks (hex, printable, numeric, private IPv4 ranges), charset transcoding, IPv4 and
 * number-to-hex conversions, bit-mask strings, quarter-hour packing, three CRC variants, SHA-256
 * and HMAC-SHA1 hex digests, base64 image resizing, invoice numbering, date formatting and
 * great-circle distance. The one place where calls must agree is the ephemeral token pair.
 * createEphemeral pads an expiry time to one AES block and runs Encrypt with a key from
 * CalcAppAes. checkEphemeral reverses those steps with Decrypt and compares the result against the
 * current UTC time.
 */
package tools;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.springframework.util.Base64Utils;

public class tool {
   
	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static final String StrongPass = "STRONG_PASS_PLACEHOLDER";
	/**
	 * Returns a single-bit mask, e.g. indx 3 gives 8; Java masks int shift counts to five bits, so
	 * indx 32 gives 1 again.
	 */
	static public int Get_Mask(int indx) { return 1 << indx; }

	// Swaps the high and low nibbles of a byte
	public static byte SwapA(byte t)
    {
       // The & 0x0F drops the bits sign-extended from a negative byte: (byte)0xA5 gives 0x0A from
       // the high half and 0x50 from the low half, so the result is 0x5A.
       return  (byte) ((t >> 4 & 0x0F)  | (t << 4 & 0xFF) );
    }
	
	
	/**
	 * Used with matches(), so the whole string must consist of hex digits; odd lengths pass, and
	 * "0x1F" fails because 'x' is not a hex digit.
	 */
	private static final Pattern HEXADECIMAL_PATTERN = Pattern.compile("\\p{XDigit}+");

	 public static boolean isHexString(String str)
	    {
		// Null, empty and a single space are rejected before the regex runs.
		if ((str==null)||(str.isEmpty())||(str.equals(" "))) return false;
	     Matcher matcher = HEXADECIMAL_PATTERN.matcher(str);
	        return matcher.matches();
	    }
	    
	    
	/**
	 * Rejects only control characters below 32 and the range 128 to 159; DEL (127) and anything
	 * above 159, such as 'é' (233), are accepted.
	 */
	private static boolean isAscii(String s) {
	    for (int i = 0; i < s.length(); i++)
	        if (s.charAt(i) < 32)
	            return false;
	        else 
	        	if (s.charAt(i) > 127 && s.charAt(i) <= 159) 
	        		return false;
	    return true;
	}
	
	public static boolean isGoodString(String str) {
		if ((str==null)||(str.isEmpty())||(str.equals(" "))) return false;
		return isAscii(str);
	}
	
	public static boolean isNumberString(String str) {
		if ((str==null)||(str.isEmpty())) return false;
			// Accepts an optional minus, digits and an optional fraction with at least one digit:
			// "-3.5" passes, while "3.", ".5" and "+3" fail.
			return str.matches("-?\\d+(\\.\\d+)?");
	}
	
	
	/**
	 * Parses the first four dot-separated parts as numbers, so fewer than four parts throw
	 * ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException. Returns
	 * true for 10.0.x.x, 172.16–31.x.x and 192.168.x.x; other 10.x addresses are left to
	 * isPrivateVPN.
	 */
	public static boolean isPrivateLANIP(String ipAddress)
	{
		boolean isValid = false;
		if ((ipAddress==null)||(ipAddress.isEmpty())) return isValid;
		String octets[] = ipAddress.split("\\.");
		short arrayIP[] = new short[4];
		arrayIP[0] = Short.parseShort(octets[0]);
		arrayIP[1] = Short.parseShort(octets[1]);
		arrayIP[2] = Short.parseShort(octets[2]);
		arrayIP[3] = Short.parseShort(octets[3]);
		if (arrayIP[0] == 10 && arrayIP[1] == 0)  
		{
			isValid = true;
		}
		if (arrayIP[0] == 172 && (arrayIP[1] >= 16 && arrayIP[1] <=31) )
		{
			isValid = true;
		}
		if (arrayIP[0] == 192 && arrayIP[1] == 168 )
		{
			isValid = true;
		}
		return isValid;
	} 
		
	
	
	public static boolean isPrivateVPN(String ipAddress)
	{
		boolean isValid = false;
		if ((ipAddress==null)||(ipAddress.isEmpty())) return isValid;
		String octets[] = ipAddress.split("\\.");
		short arrayIP[] = new short[4];
		arrayIP[0] = Short.parseShort(octets[0]);
		arrayIP[1] = Short.parseShort(octets[1]);
		arrayIP[2] = Short.parseShort(octets[2]);
		arrayIP[3] = Short.parseShort(octets[3]);
		if (arrayIP[0] == 10 && arrayIP[1] != 0)  
		{
			isValid = true;
		}
		return isValid;
	} 



	public static byte[] encode(byte[] arr,String fromCharsetName)
	{
		return encode(arr,Charset.forName(fromCharsetName),Charset.forName("UTF-8"));
	}

	public static byte[] encode(byte[] arr,String fromCharsetName,String targetCharsetName)
	{
		return encode(arr,Charset.forName(fromCharsetName),Charset.forName(targetCharsetName));
	}

	public static byte[] encode(byte[] arr,Charset sourceCharset,Charset targetCharset)
	{
		// Charset.decode and Charset.encode replace malformed or unmappable input with the
		// charset's replacement rather than throwing.
		ByteBuffer inputBuffer = ByteBuffer.wrap(arr);

		// decode with source charset
		CharBuffer data = sourceCharset.decode(inputBuffer);

		// encode with target charset
		ByteBuffer outputBuffer = targetCharset.encode(data);

		// The encoder's backing array can be longer than its content, so only the remaining bytes
		// are copied out.
		byte[] outputData = new byte[outputBuffer.remaining()];
		outputBuffer.get(outputData);

		return outputData;
	}
	
	public static String IPV4ToString(String ip)
	{
		String hexa = "";
		String[] ipArray = ip.split("\\.");
		for(int i=0;i<ipArray.length;i++)
		{
			   int temp = Integer.parseInt(ipArray[i]);

			   if(temp >= 0 && temp <= 255){

			       hexa += String.format("%02x",(temp)).toUpperCase();
			   }
			}

			return(hexa);
	}
	
	public static String longToIp(long ipLong) {
        StringBuilder result = new StringBuilder(15);
        for (int i = 0; i < 4; i++) {
            result.insert(0,Long.toString(ipLong & 0xff));
            if (i < 3) {
                result.insert(0,'.');
            }
            ipLong = ipLong >> 8;
        }
        return result.toString();
    }
	
	public static long ip2long(String ip) throws NumberFormatException, IllegalArgumentException {
        String[] parts = ip.split("\\.");
        long result = 0;
        int power = 0;

        if (parts.length != 4)
            throw new IllegalArgumentException("Invalid IP format");

        for (int i = parts.length; i > 0; i--) {
            int parseInt = Integer.parseInt(parts[i - 1]);

            if (parseInt < 0 || parseInt > 255)
                throw new IllegalArgumentException("Invalid IP address");

            result += (parseInt * Math.pow(256, power++));
        }

        return result;
    }

	public static float byteArray2Float(byte[] array,boolean bigendian)
	{

		float vf = 0;

		// Reads only the first four bytes, in big-endian order unless told otherwise; an array
		// shorter than four throws IndexOutOfBoundsException.
		ByteBuffer bb = ByteBuffer.wrap(array, 0, 4);
		if(!bigendian)bb.order(ByteOrder.LITTLE_ENDIAN);
		vf = bb.getFloat();

		return vf;
	}

	/**
	 * Size 1 keeps the low byte, size 2 the low 16 bits, and any other size writes a full int,
	 * which needs a buffer of at least four bytes. For example, (0x1234, 2) gives "3412".
	 */
	public static String LittleHexaString(int valint,int size)
	{
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		if(size==1)bb.put((byte)(valint&0xff));
		else if(size==2)bb.putShort((short)valint);
		else 
			bb.putInt(valint);

		// put advanced the position, so it is rewound before reading back; %02x on a negative Byte
		// still prints two digits, e.g. "FF".
		bb.position(0);
		String res = "";
		for(int ii=0;ii<size;ii++)
			res = res + String.format("%02x",bb.get()).toUpperCase();

		return res;
	}
	
	/**
	 * Same as LittleHexaString but most significant byte first: (0x1234, 2) gives "1234".
	 */
	public static String BigHexaString(int valint,int size)
	{
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.order(ByteOrder.BIG_ENDIAN);
		if(size==1)bb.put((byte)(valint&0xff));
		else if(size==2)bb.putShort((short)valint);
		else 
			bb.putInt(valint);

		bb.position(0);
		String res = "";
		for(int ii=0;ii<size;ii++)
			res = res + String.format("%02x",bb.get()).toUpperCase();

		return res;
	}


	/**
	 * Emits the IEEE 754 bytes least significant first: 1.0f (0x3F800000) gives "0000803F".
	 */
	public static String LittleHexaString(float valf)
	{


		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putFloat(valf);
		bb.position(0);
		String res = "";
		for(int ii=0;ii<4;ii++)
			res = res + String.format("%02x",bb.get()).toUpperCase();

		return res;
	}


	/**
	 * Hashes the UTF-8 bytes and returns 64 hex characters, padding each single-digit byte with a
	 * leading '0'; any checked failure is rethrown as RuntimeException.
	 */
	public static String sha256(String base,boolean uppercase) {
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(base.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
				String hex = Integer.toHexString(0xff & hash[i]);
				if(uppercase)hex=hex.toUpperCase();
				if(hex.length() == 1) hexString.append('0');
				hexString.append(hex);
			}

			return hexString.toString();
		} catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	public static String tohexString(byte [] a,boolean capital) {
		StringBuilder sb = new StringBuilder(a.length * 2);
		
		if(capital)
			for (byte b : a) sb.append(String.format("%02x", b & 0xff).toUpperCase());
		else
			for (byte b : a) sb.append(String.format("%02x", b & 0xff));
		
		return sb.toString();
	}
	/**
	 * Converts only the first len bytes, always in uppercase; a len larger than the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String tohexString(byte [] a,final int len) {    
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02x", a[i] & 0xff).toUpperCase());
		}
		return sb.toString();
	}
	public static byte[] toByteArray(String s) {
		// Requires an even number of hex digits, otherwise an IllegalArgumentException is thrown.
		return DatatypeConverter.parseHexBinary(s);
	}

	/**
	 * Bits 2 to 7 hold the hour and bits 0 to 1 the quarter: 37 gives hour 9 and quarter 1, so
	 * "09:15".
	 */
	public static String int2Horaquart(int val)
	{
	int	hour=((val>>2)&0x3f);
	int	min=((val&0x03)*15);
	return String.format("%02d",hour)+":"+ String.format("%02d", min);
	}
	/**
	 * Inverse of int2Horaquart, with minutes truncated to the quarter: "09:20" gives (9<<2)+1 =
	 * 37. An out-of-range hour or minute returns 0, the same value as "00:00", and a missing colon
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int horaQuart2int(String value)
	{
		String[] parts = value.split(":");
		String part1 = parts[0];
		String part2 = parts[1];
		int hour = Integer.parseInt(part1);
		if((hour>24)||(hour<0)) return(0);
		int min = Integer.parseInt(part2);
		if((min>60)||(min<0)) return(0);
		
		return ((hour<<2)+Integer.valueOf(min/15));
	}


	public static int horaQuartgetHour(String value)
	{
		String[] parts = value.split(":");
		String part1 = parts[0];
		int hour = Integer.parseInt(part1);
		if((hour>24)||(hour<0)) return 0;
		return hour;
	}
	
	public static int horaQuartgetMinut(String value)
	{
		String[] parts = value.split(":");
		String part2 = parts[1]; 
		int min = Integer.parseInt(part2);
		if((min>60)||(min<0)) return 0;
		return min;
	}
	
	
	public static String nibble2ascii(byte ch)
    {
		StringBuilder sb = new StringBuilder(1);
		// Keeps only the low nibble, so 0x3C gives "C".
		sb.append(String.format("%01x", (ch&0xf)).toUpperCase());
		return sb.toString();
    }

	public static byte toByte(String nibble2)
    {
		if(nibble2==null)return 0;
		if(nibble2.isEmpty()) return 0;
		// Only the first parsed byte is kept: "A5FF" gives (byte)0xA5, i.e. -91; odd-length input
		// throws IllegalArgumentException.
		byte b = DatatypeConverter.parseHexBinary(nibble2)[0];
		return b;
    }


	// Calculate CRC
	public static int CalcCrc(byte[] bytes, int offset,int len,int polynomial)
	{
		// Computes an MSB-first 16-bit CRC starting from 0. For each data bit, the incoming bit is
		// compared with crc bit 15, crc is shifted, and the polynomial is XORed in when the two
		// differ. Bits above 15 pile up during the loop but never reach the bit-15 test; they are
		// masked off at the end, and the char cast keeps the result in 0..65535.
		int crc=0;
		int   i;
		boolean bit,c15;
		for (int j = offset; j < len+offset; j++) {
			byte b = bytes[j];
			for (i = 0; i < 8; i++) {
				bit = ((b   >> (7-i) & 1) == 1);
				c15 = ((crc >> 15    & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit) crc ^= polynomial;
			}
		}
		crc &= 0xffff;
		return (char)crc;
	}

	// Calculate CRC SIA
	public static int Calc_CrcSIA(byte[] data,int off,int dataLen, int poly)
	{
		// Computes an LSB-first (reflected) 16-bit CRC starting from 0. Each round XORs the data's
		// bit 0 with crc bit 0, shifts crc right and applies poly when that bit is set. temp is
		// the sign-extended byte, but only its bit 0 is used in each of the 8 rounds.
		int crc = 0;
		for(int cnt = 0; cnt < dataLen; cnt++){
			int       temp;
			temp = data[cnt+off];
			for(int j = 0; j < 8; j++){
				temp ^= crc & 0x01;
				crc >>= 1;
				if( (temp & 0x01) != 0 ) crc ^= poly;
				temp >>= 1;
			}
		}
		crc &= 0xFFFF;
		return (char)crc;
	}     
	// Calculate CRC CHECKSUM
	public static byte Calc_Crc8b( byte[] data,int off,int dataLen, int poly)
	{
		// Computes an MSB-first 8-bit CRC starting from 0: each data bit is compared with crc bit
		// 7 through bit 7 of (Tmp ^ crc8b). Shifting a byte variable narrows the value back to 8
		// bits, so no masking is needed; dataLen counts down while cnt walks forward from off.
		int cnt=0;
		byte       crc8b = 0, cb, Tmp;
		poly = 49;

		   while( dataLen-- > 0 )
		   {
			  Tmp = data[off + cnt++];
			  for( cb = 0; cb < 8; cb++ )
			  {
				 if( ((Tmp ^ crc8b) & 0x80) != 0)
				 {
					crc8b <<= 1;
					crc8b ^= (byte) poly;
				 }
				 else
				 {
					crc8b <<= 1;
				 }
				 Tmp <<= 1;
			  }
		   }
		   return(crc8b);
	 }

	// CharToNibble
		public static byte charToNibble( byte c ) {
	        // '7' gives 7, 'b' gives 11 and 'F' gives 15; any other byte is returned unchanged, so
	        // a raw value such as 5 is indistinguishable from the result for '5'.
	        if ( '0' <= c && c <= '9' ) {
	            return (byte)(c - '0');
	        } else if ( 'a' <= c && c <= 'f' ) {
	            return (byte)(c - 'a' + 10);
	        } else if ( 'A' <= c && c <= 'F' ) {
	            return (byte)(c - 'A' + 10);
	        } else {
	            return c; 
	        }
	    }	   
		
		// Trim trailing whitespace
		public static String purgeSpaces(String input) {
	        if(input!=null){
			      // Only trailing whitespace is removed; leading spaces stay, and null is passed
			      // through.
			      return input.replaceAll("\\s+$", "");
	        }
	        return null;
	    }
		
		
		/**
		 * ORs together the first byte of each hex string: {"01","04"} gives 5. A byte of 0x80 or
		 * above is sign-extended into the int, setting bits above 7, which bytetoBitmask ignores.
		 */
		public static int optionstoByte(String[] options)
		{
			int hval;
			hval=0x00;
			for(int j=0;j<options.length;j++)
				 hval|=tool.toByte(options[j]);
			return hval;
		}
		
		
		 
		/**
		 * Bit 0 comes first in the string, so {"01","04"} gives "10100000".
		 */
		public static String optionstoSBitmap(String[] options)
		{
			int hval;
			hval=tool.optionstoByte(options);
			return(tool.bytetoBitmask(hval));
		}
		
		/**
		 * Entry j sets bit j: {true,false,true} gives 5; beyond 32 entries the shifts wrap as
		 * described for Get_Mask.
		 */
		public static int optionstoByte(boolean[] options)
		{
			int hval;
			hval=0x00;
			for(int j=0;j<options.length;j++)
				if(options[j])
					 hval|=tool.Get_Mask(j);
					 
			return hval;
		}
		
		/**
		 * Inverse of bytetoBitmask: character j sets bit j, so "10100000" gives 5; any character
		 * other than '1' counts as 0.
		 */
		public static int bitmasktoByte(String bitmask)
		{
			int hval;
			hval=0x00;
			for(int j=0;j<bitmask.length();j++)
				if(bitmask.charAt(j)=='1')
					 hval|=tool.Get_Mask(j);
					 
			return hval;
		} 
		
		
		/**
		 * ANDs the first byte of each hex string: "F3" and "0F" give "03".
		 */
		public static String byteandMask(String val,String mask)
		{
			int bval,bmask,res;
			bval=toByte(val);
			bmask=toByte(mask);
			res=bval&bmask;
			return (String.format("%02x", (res&0xff)).toUpperCase());
		}
		
		
		/**
		 * Always yields 8 characters with bit 0 first, so 5 gives "10100000"; bits above 7 are
		 * ignored.
		 */
		public static String bytetoBitmask(int bitmask)
		{
			int mask;
			String value=""; 
			mask=0x01;
			for(int j=0;j<8;j++)
			{
				if((bitmask&mask)!=0)
					value=value+"1";
				else
					value=value+"0";
				mask<<=1;
			}
			 
					 
			return (value);
		}
		
		
		
	/**
	 * scodi is either a two-character hex byte, first expanded to a bit string, or a bit string of
	 * up to 8 characters with bit 0 first. mask is a hex byte. Returns true if any bit is set in
	 * both: "05" with "04" gives true, and a null scodi gives false.
	 */
	public static boolean checkbitMask(String scodi,String mask)
		{
			byte bcodi=0,bmask=1;
			if(scodi!=null){ 
			if(scodi.length()==2)
			{
				byte bval=tool.toByte(scodi);
				scodi=tool.bytetoBitmask(bval);
			}
			for(int j=0;j<8 && scodi.length()>j;j++)
			{
				char sbit=scodi.charAt(j);
				if(sbit=='1')
					 bcodi|=bmask;
				bmask<<=1;
			}
			// bmask served as the walking single-bit mask above and is now reused to hold the
			// parsed mask.
			bmask=toByte(mask);
			
			if((bcodi&bmask)!=0)
				return(true);
			
			}
			return(false);
		} 
		
		
		

	public static String calculateRFC2104HMAC(String data, String key)
            throws SignatureException, NoSuchAlgorithmException, InvalidKeyException
    {
        // Key and data are turned into bytes with the platform default charset; the result is 40
        // lowercase hex characters.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        return tohexString(mac.doFinal(data.getBytes()),false);
    }
	
		 
	public static int   HourofDay(long epoch,String timeZone)
	{
		if(timeZone==null)timeZone="UTC";
		// Values below Integer.MAX_VALUE are taken as seconds and scaled to milliseconds, while
		// larger ones are taken as milliseconds already. The zone's offset at that instant is then
		// subtracted before reading the hour in that zone; an unknown zone ID falls back to GMT.
		if(epoch<Integer.MAX_VALUE)epoch=epoch*1000;
		int offset = TimeZone.getTimeZone(timeZone).getOffset(epoch);
		epoch=(epoch-offset);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
		calendar.setTimeInMillis(epoch);
		return(calendar.get(Calendar.HOUR_OF_DAY));
	}
	
	public static String ImgResize(String base64img,String type,int width,int heigth) throws IOException
	{
		// Expects a data URI and keeps only the text between the first and second comma; input
		// with no comma throws ArrayIndexOutOfBoundsException.
		String imageString = base64img.split(",")[1];
		
		byte[] imageBytes = DatatypeConverter.parseBase64Binary(imageString);
		ByteArrayInputStream bis  = new ByteArrayInputStream(imageBytes);
		BufferedImage inputImage = ImageIO.read(bis);
		
		// ImageIO.read returns null for formats it cannot decode, which fails here. The image is
		// stretched to exactly width by heigth without keeping its aspect ratio.
		BufferedImage resizedImage = new BufferedImage(width, heigth, inputImage.getType());
		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(inputImage, 0, 0, width, heigth, null);
		g.dispose();
		ByteArrayOutputStream output = new ByteArrayOutputStream();		
		
		ImageIO.write(resizedImage, type, output);
		byte[] encoded =Base64Utils.encode(output.toByteArray());
		String newimage;
		// The prefix says png only for "png" and jpg for every other type, while the bytes are
		// written in whatever format type names.
		if(type.equals("png"))
			newimage="data:image/png;base64,";
		else
			newimage="data:image/jpg;base64,";
		
		newimage+=new String(encoded);
		return newimage;
	}

	
	public static String incInvoice(String invoice) throws JSONException, JsonProcessingException
	{
		
		// Only the first two dash-separated parts are kept: "A-0009" gives "A-0010". Numbers past
		// 9999 widen, so "A-9999" gives "A-10000", and a non-numeric second part throws
		// NumberFormatException.
		String[] parts = invoice.split("-");
		String year = parts[0]; 
		String num = parts[1]; 
		int invnum = Integer.parseInt(num);
		invnum++;
		num = String.format("%04d", invnum);
		
		invoice=year+"-"+num;
		return invoice;
	}
	
	public static String traceTime()
	{
	// Formats the current time in the JVM default time zone, to the millisecond.
	return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
	}

	
	public static String StringDate(long epoch,String timeZone)
	{
		
		if(timeZone==null)timeZone="UTC";
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		// Uses the same seconds-versus-milliseconds rule and offset subtraction as HourofDay
		// before formatting as month-day-year in the given zone.
		if(epoch<Integer.MAX_VALUE)epoch=epoch*1000;
		int offset = TimeZone.getTimeZone(timeZone).getOffset(epoch);
		String createdAtHD = sdf.format(epoch-offset);
		return createdAtHD;
	}

	
	public static String SwapAppId(String appId)
	{
    	// Swaps the first two-character pair with the second: "1234" gives "3412". Characters
    	// after the fourth are dropped, and input shorter than four throws
    	// StringIndexOutOfBoundsException.
    	String napp = appId.substring(2, 4);
    	napp+=appId.substring(0, 2);
    	return napp;
	}
	
	 
	
	public static boolean checkEphemeral(String ephtok) throws UnsupportedEncodingException
	{
		DateTime now = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC")));
		long createdAt = now.getMillis();
		
		Base64 decoder = new Base64();
		// The token must decode to at least 16 bytes, since Decrypt works on exactly the first
		// block in place.
		byte[] buff = decoder.decode(ephtok.getBytes());
		byte[] key = new byte[16];
		CalcAppAes(key);
		Decrypt(buff,key);
		// trim removes the spaces createEphemeral padded with, leaving the expiry in epoch
		// milliseconds; the token is valid while that time is not yet past.
		String plainText = new String( buff, StandardCharsets.UTF_8 ).trim();
		long limit=Long.parseLong(plainText);
		if (limit>=createdAt) return true;
		return false;
	}
	
	public static String createEphemeral(long duration) throws UnsupportedEncodingException
	{		
		DateTime now = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC")));
		long createdAt = now.getMillis();
		
		// duration is in milliseconds and is added to the current UTC time to give the expiry.
		createdAt+=duration;
		String sepoch=String.valueOf(createdAt);
		/*pad to at least one 16-byte AES block*/
		while(sepoch.length()<16) sepoch+=" ";
		byte buff[]=sepoch.getBytes();
		byte[] key = new byte[16];
		CalcAppAes(key);
		Encrypt(buff,key);
		Base64 encoder = new Base64();
		String myEncryptedText = new String(encoder.encode(buff));
		return myEncryptedText;		
	}
	
	// Seed tables from which the application AES key is derived
	private final static byte   sfK2[]={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	/**
	 * CalcAppAes reads only indices 0 to 7 of each of these four tables.
	 */
	private final static byte   sfC2[]={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private final static byte   sfK1[]={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private final static byte   sfC1[]={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	
	// Derives a 16-character hex AES key from the seed tables
	public static void CalcAppAes(byte[] dest)
	{
		// Combines the four tables at each of eight indices into a seed byte. Each seed byte is
		// written as two uppercase ASCII hex digits at dest[2i] and dest[2i+1], so dest must hold
		// at least 16 bytes. Those 16 ASCII characters are then used directly as the 128-bit AES
		// key.
		byte seedkey[]={(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
        for(int i=0;i<8;i++)
	  {
        	seedkey[i]=(byte)(sfC2[i]^sfK1[i]);
        	seedkey[i] |= (byte)((sfC1[i]<<i)^(sfK2[i]>>i));
        	// Shifting right then masking with 0x0f isolates the high nibble even for a negative
        	// seed byte. A seed of 0x3C yields '3' here, and the low nibble 0x0C yields 'C' via
        	// -10 + 'A'.
        	byte val=(byte) ((seedkey[i] >>4)&(byte)0x0f);
		 if(val>=0x0A)
			 	{
			 		val-=0x0A;
			 		val+='A';
			 	}	
			 else
			 	val+='0';
			 dest[i*2]=val;
		  val=(byte)(seedkey[i]&0x0f);
			 if(val>=0x0A)
			 	{
			 		val-=0x0A;
			 		val+='A';
			 	}	
			 else
			 	val+='0';
		  dest[i*2+1]=val;
	  }		

	        
	}

	
	
	
	/**
	 * Encrypts exactly the first 16 bytes of data in place with AES-CBC and no padding; bytes past
	 * 16 are untouched. key must be 16, 24 or 32 bytes long. On any exception the stack trace is
	 * printed and data keeps whatever it held.
	 */
	public static void Encrypt(byte[] data,byte[] key)
	{
		byte[] iv = new byte[]{(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}; // zero IV
		SecretKey aesKey = new SecretKeySpec(key, "AES");	
		
		try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            try {
				cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
				try {
					// The output array and offset are the input's, so the single encrypted block
					// is written back over the plaintext.
					cipher.doFinal(data,0,16,data,0); 
				} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
					e.printStackTrace();
				}
			} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}	       
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Mirror of Encrypt: decrypts the first 16 bytes in place with the same mode, IV and key
	 * rules, and prints rather than propagates any exception.
	 */
	public static void Decrypt(byte[] data,byte[] key)
	{
		byte[] iv = new byte[]{(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}; // zero IV
		SecretKey aesKey = new SecretKeySpec(key, "AES");	
		
		try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            try {
				cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
				try {
					cipher.doFinal(data,0,16,data,0); 
				} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
					e.printStackTrace();
				}
			} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}	       
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
		}
        
	}

	//:: This function converts decimal degrees to radians :://
	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	//:: This function converts radians to decimal degrees :://
	public static double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}


	/*:: This Function calculates the distance  							:*/
	/*:: in meters between the 2 points with specified latitude and       :*/
	/*:: longitude.                                                       :*/
	public static double distance(double lat1, double lon1, double lat2,double lon2) {

		// Uses the spherical law of cosines on the latitudes and the longitude difference to get
		// the cosine of the central angle.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(Math.min(dist, 1.0));  // rounding may push the cosine of equal points above 1
		// The angle in degrees times 60 gives nautical miles, times 1.1515 gives statute miles,
		// and times 1609.344 gives meters; one degree along a meridian therefore gives about
		// 111,190 m.
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344 * 1000;   // Distance in meters

		return (dist);
	}
	
}
