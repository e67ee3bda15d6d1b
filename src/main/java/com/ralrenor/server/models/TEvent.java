/*
 * Models one device event that Spring Data stores as a MongoDB document and Jackson serializes to
 * JSON, keyed by id and indexed on SN, company, group and createdAt. Persisted fields describe the
 * device, an event code built by getCID, area and zone, two timestamps, an optional GeoLocation
 * and TCellSt, and parallel sensor and alias lists. Fields marked @Transient, such as lang,
 * timeZone and extended, live only in memory and should be set before the display getters run. The
 * time getters default timeZone to UTC and may rescale createdAt in place, so calling them,
 * including through Jackson serialization, can change the object's state.
 */
package com.ralrenor.server.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import tools.tool;

// no obtener campos nulos
@Document
@JsonInclude(JsonInclude.Include.NON_NULL)

// no obtener campos desconocidos
@JsonIgnoreProperties( ignoreUnknown = true )

public class TEvent implements Cloneable {

    /**
     * Returns a shallow copy from Object.clone. The copy shares the same lastLocation, cellSt and
     * list instances as the original, so a list changed through one event is seen by the other.
     */
    @Override
    public TEvent clone() throws CloneNotSupportedException {
        try {

            return (TEvent)super.clone();
        } catch( CloneNotSupportedException e ) {
            e.printStackTrace();
            return new TEvent();
        }
    }

    /**
     * Primary key of the stored document.
     */
    @Id
    private String id;

    @Indexed
    private String SN;

    // nombre del dispositvo
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String devName;

    private String AppId;

    /**
     * Event code text, normally a letter "E" or "R" followed by three characters, such as "E60B";
     * getExtended and isGeoFix branch on exact values of it.
     */
    private String event;

    @Transient
    private String eventDescription;

    /**
     * Read by the display getters: "en" selects month-first dates, and any other value, including
     * the "es" default, selects day-first.
     */
    @Transient
    private String lang="es";

    @Transient
    private String icon;

    private String Subscriber;

    // numero de beacon asociado al zoneUserBeacon
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String beacon;

    // email usuario
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mail;

    // Particion
    private int    Area;

    // Zona sobre la particion
    private int    Zone;

    // SIA Area PI
    private int    siaPi;

    // SIA Area Id
    private int    siaId;

    // usuario/beacon/alias asociado a la zona
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String zoneUserBeacon;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String vfile;

    // grupo propietario Saas del panel/centralita
    @Indexed
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String company;

    @Indexed
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String group;

    // Origen del dispositvo
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String Origin;

    // mas detalles separados por ';'
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String details;

    /**
     * May hold seconds or milliseconds; the createdAt getters treat any value below
     * Integer.MAX_VALUE as seconds and multiply it by 1000 in place.
     */
    @Indexed
    private long createdAt;

    /**
     * Formatted as milliseconds, with no seconds check and no offset adjustment.
     */
    private long receivedAt;

    /**
     * A null value becomes "UTC" in settimeZone and in each time getter, and an ID that TimeZone
     * does not recognise resolves to GMT.
     */
    @Transient
    private String timeZone;


    /**
     * Rebuilt on every call to getExtended, so a value stored through setExtended lasts only until
     * the next call.
     */
    @Transient
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String extended;


    @JsonInclude(JsonInclude.Include.NON_NULL)
    private GeoLocation lastLocation;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private TCellSt cellSt;


    /**
     * Read together with aliass as parallel lists: entry i of aliass labels entry i of sensor.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> sensor;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> aliass;

    @Transient
    private List<Integer> intSensor;

    public void setId(String nstring) {
        id=nstring;
    }

    public String getId() {
        return id;
    }

    public String getevent() {
        return event;
    }


    public String geteventDescription() {
        return eventDescription;
    }

    public String getdevName() {return devName;}

    public void setdevName(String s) { devName=s;}

    // "E" para evento nuevo, "R" para restauracion
    public static String getCID(int type, int newrest) {
        String res="";
        // Types below 100 are printed as three decimal digits, and others as upper-case hex of
        // their low 12 bits. For example, type 30 with newrest 1 gives "E030", and type 1547 with
        // newrest 0 gives "R60B". A negative type takes the decimal branch, so -1 masks to 4095
        // and prints four digits.
        if(type < 100)
            res = String.format("%03d", type & 0xFFF).toUpperCase();
        else
            res = String.format("%03x", type & 0xFFF).toUpperCase();
        if(newrest!=0)
            return  "E"+res;
        return "R"+res;
    }

    public void setevent(String ci) {
        event=ci;
    }

    /**
     * Builds the code through getCID, so ievent 1547 with newrestore 1 stores "E60B".
     */
    public void setevent(int ievent, int newrestore) {
        event=getCID(ievent,newrestore);
    }

    public void seteventDescription(String ed) {
        eventDescription=ed;
    }

    public String getbeacon() {
        return beacon;
    }

    public void setbeacon(String ci) {
        // Stored in upper case; a null argument throws NullPointerException.
        this.beacon= ci.toUpperCase();
    }

    public String getmail() {
        return mail;
    }

    public void setmail(String m) {
        this.mail=m;
    }

    public String getSN() {
        return SN;
    }


    public void setSN(String ci) {
        SN=ci;
    }


    public String getAppId() {
        return AppId;
    }


    public void setAppId(String app) {
        AppId=app;
    }


    public int getArea() {
        return Area;
    }

    public void setArea(int a) {
        Area=a;
    }

    public int getZone() {
        return Zone;
    }

    public String getZoneUserBeacon() {
        return zoneUserBeacon;
    }

    public void setZoneUserBeacon(String sub) {
        zoneUserBeacon=sub;
    }


    /**
     * Picks a label in priority order: zoneUserBeacon when tool.isGoodString accepts it, then
     * beacon, then mail, and finally the zone number as text, so Zone 3 gives "3".
     */
    public String getWebZoneUserBeacon() {

        if(tool.isGoodString(zoneUserBeacon))
            return zoneUserBeacon;

        if(beacon!=null)
            return beacon;

        if(mail!=null)
            return mail;
        return String.valueOf(Zone);
    }

    public void setZone(int z) {
        Zone=z;
    }

    public String gettimeZone() {
        return timeZone;
    }

    public void settimeZone(String t) {
        if(t==null)
            t="UTC";
        timeZone=t;
    }

    // valores en segundos se pasan a milisegundos
    public long getcreatedAt() {
        // The scaled value is stored back, so a second call does not scale it again: 1700000000
        // becomes 1700000000000 and then stays there. Jackson calls this getter while serializing,
        // which normalizes the field as a side effect.
        if (createdAt < Integer.MAX_VALUE) createdAt*=1000;
        return createdAt;
    }

    /**
     * Uses createdAt as stored, without the seconds check, so getcreatedAt should run first when
     * the field may still hold seconds. With a zone at UTC+2 the result is createdAt minus
     * 7,200,000.
     */
    @JsonIgnore
    public long getcreatedAtUTC() {
        if(timeZone==null)
            timeZone="UTC";
        // The offset is the zone's offset at createdAt, including its DST, not today's.
        int offset = TimeZone.getTimeZone(timeZone).getOffset(createdAt);
        return createdAt-offset;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getCreatedAtHR() {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        if(tool.isGoodString(lang) && lang.equals("en"))
            sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss z");
        else
            sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
        // The z field still prints timeZone's short name next to the digits.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        // Scaling happens before the offset lookup, so the offset is taken at the event's real
        // instant.
        if (createdAt < Integer.MAX_VALUE) createdAt*=1000;
        int offset = TimeZone.getTimeZone(timeZone).getOffset(createdAt);
        // The formatter already renders in timeZone, so subtracting that zone's offset at createdAt
        // cancels it: the printed wall time equals createdAt read as UTC.
        String createdAtHD = sdf.format( createdAt-offset );
        return createdAtHD;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getcreatedAtHRSIA() {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        // Time-first pattern, with the same in-place scaling and offset cancellation as
        // getCreatedAtHR, so the digits show createdAt's UTC time.
        sdf = new SimpleDateFormat("HH:mm:ss,MM-dd-yyyy");

        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        if (createdAt < Integer.MAX_VALUE) createdAt*=1000;
        int offset = TimeZone.getTimeZone(timeZone).getOffset(createdAt);
        String createdAtHD = sdf.format( createdAt-offset );
        return createdAtHD;
    }


    /**
     * Excluded from JSON. It renders "yyyy-MM-dd HH:mm:ss" with no zone label, using the same
     * scaling and offset cancellation as the other createdAt getters.
     */
    @JsonIgnore
    public String getcreatedAtHR(String lang) {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        if (createdAt < Integer.MAX_VALUE) createdAt*=1000;
        // el desfase de la zona en la hora del evento
        int offset = TimeZone.getTimeZone(timeZone).getOffset(createdAt);
        String createdAtHD = sdf.format( createdAt-offset );
        return createdAtHD;
    }

    /**
     * Produces the same text as getcreatedAtHR(String), but as a public getter it is also written
     * to JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getcreatedAtISO8601() {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        if (createdAt < Integer.MAX_VALUE) createdAt*=1000;
        int offset = TimeZone.getTimeZone(timeZone).getOffset(createdAt);
        String createdAtHD = sdf.format( createdAt-offset);
        return createdAtHD;
    }



    public void setcreatedAt(long t) {
        createdAt=t;
    }


    public long getreceivedAt() {
        return receivedAt;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getreceivedAtHR() {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        if(tool.isGoodString(lang) && lang.equals("en"))
            sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss z");
        else
            sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        // Unlike the createdAt getters, receivedAt is neither scaled nor offset-adjusted, so the
        // digits show the real wall time in timeZone.
        String receivedAtHD = sdf.format(receivedAt);
        return receivedAtHD;
    }

    @JsonIgnore
    public String getreceivedAtHR(String lang) {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        String receivedAtHD = sdf.format(receivedAt);
        return receivedAtHD;
    }

    /**
     * Produces the same zone-less "yyyy-MM-dd HH:mm:ss" text as getreceivedAtHR(String), and it is
     * written to JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getreceivedAtISO8601() {
        if(timeZone==null)
            timeZone="UTC";
        final SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        String receivedAtHD = sdf.format(receivedAt);
        return receivedAtHD;
    }




    public void setreceivedAt(long t) {
        receivedAt=t;
    }


    public void setlastLocation(GeoLocation geo) {
        lastLocation=geo;
    }

    public GeoLocation getlastLocation() {
        return lastLocation;
    }

    public void setSensor(List<String> s) {
        sensor=s;
    }

    /**
     * Replaces sensor with a new ArrayList holding the same strings, so later changes to s do not
     * reach this event; a null s throws NullPointerException.
     */
    public void cpySensor(List<String> s) {
        sensor=new ArrayList();
        for(int i=0;i<s.size();i++)
            sensor.add(s.get(i));
    }

    public List<String> getSensor() {
        return sensor;
    }

    /**
     * Returns "0" when sensor is null or ind is past its end. A negative ind passes the size test,
     * and get then throws IndexOutOfBoundsException.
     */
    @JsonIgnore
    public String getSensor(int ind) {
        if (sensor!=null && sensor.size()>ind)
            return sensor.get(ind);
        return "0";
    }

    public String getcompany() {
        return company;
    }

    public void setcompany(String c) {
        company=c;
    }

    public String getgroup() {
        return group;
    }

    public void setgroup(String getgroup) {
        this.group=getgroup;
    }

    /**
     * Builds a new ObjectMapper on each call, and the second setSerializationInclusion replaces
     * the first. Writing goes through the public getters, so the formatted time fields and
     * extended are computed during serialization, along with their side effects on createdAt and
     * timeZone.
     */
    @JsonIgnore
    public String toJSON() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        return mapper.writeValueAsString(this);
    }

    public TCellSt getCellSt() {
        return cellSt;
    }

    public void setCellSt(TCellSt cellSt) {
        this.cellSt = cellSt;
    }

    public String getOrigin() {
        return Origin;
    }

    public void setOrigin(String origin) {
        Origin = origin;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Appends with ';' as separator, so "door" followed by "battery" gives "door;battery". A det
     * that itself contains ';' comes back from listDetails as several items.
     */
    public void addDetails(String det) {
        if(details==null || details.isEmpty())
            details=det;
        else
            details=details+";"+det;
    }

    /**
     * Returns null rather than an empty list when there are no details. StringTokenizer skips
     * empty tokens, so "a;;b" yields [a, b].
     */
    public List<String> listDetails() {
        if(details==null || details.isEmpty())
            return null;
        StringTokenizer st1 = new StringTokenizer(details,";");
        List<String> res=new ArrayList();
        while (st1.hasMoreTokens())
            res.add(st1.nextToken());
        return res;
    }

    public String getSubscriber() {
        return Subscriber;
    }

    public void setSubscriber(String subscriber) {
        Subscriber = subscriber;
    }

    public List<String> getAliass() {
        return aliass;
    }

    public void setAliass(List<String> aliass) {
        this.aliass = aliass;
    }

    /**
     * Copies in the same way as cpySensor, with the same null rule.
     */
    public void cpyAliass(List<String> s) {
        aliass=new ArrayList();
        for(int i=0;i<s.size();i++)
            aliass.add(s.get(i));
    }

    /**
     * Overwrites extended on every call. A null event, or any event other than the ones checked
     * below, yields "".
     */
    public String getExtended() {

        extended="";

        if(getevent()==null)return extended;
        // Location events give "lat,lon,satellites" with at most five decimals, for example
        // "40.5,-3.25,7". DecimalFormat follows the default locale, so the decimal mark may be a
        // comma.
        if((getevent().equals("E6E0")
                || getevent().equals("E6E2")) && lastLocation!=null) {
            DecimalFormat df = new DecimalFormat("#.#####");
            extended=df.format(lastLocation.getlatitude())+","+
                    df.format(lastLocation.getlongitude())+","+ lastLocation.getsatellite();
        }

        if(getevent().equals("E60B")) {
            extended="";
            // Pairs are written only when both lists exist and have equal length. For example,
            // aliass [T1, T2] with sensor [21, 0] gives "T1:21,T2:0"; otherwise the text stays
            // empty.
            if(sensor !=null && aliass !=null && sensor.size() == aliass.size())
            for(int i=0;i< sensor.size();i++) {
                extended +=aliass.get(i);
                extended +=":"+sensor.get(i);
                if(i< sensor.size()-1)
                   extended +=",";
            }
        }

        return extended;
    }

    public void setExtended(String extended) {
        this.extended = extended;
    }

    /**
     * True only when lastLocation is set and event is E6E0, E6E2 or E60B. Event is dereferenced
     * once a location is present, so it must be non-null then.
     */
    public boolean isGeoFix() {
        if(getlastLocation()!=null) {
            if(event.equals("E6E0") || event.equals("E6E2"))
                return true;
            if(event.equals("E60B"))
             return true;
        }
        return false;
    }

    public String getVfile() {
        return vfile;
    }

    public void setVfile(String file) {
        this.vfile = file;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lng) {
        this.lang = lng;
    }

    public List<Integer> getIntSensor() {
        return intSensor;
    }

    public void setIntSensor(List<Integer> intSensor) {
        this.intSensor = intSensor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String ic) {
        this.icon = ic;
    }

    public int getSiaPi() {
        return siaPi;
    }

    public void setSiaPi(int siaPi) {
        this.siaPi = siaPi;
    }

    public int getSiaId() {
        return siaId;
    }

    public void setSiaId(int siaId) {
        this.siaId = siaId;
    }
}
