/*
 * Holds a cellular identity record as strings: network codes, IMEI, ICCID, location area and cell
 * id. It is filled either by decoding a fixed binary layout from a ByteBuffer or from JSON keys.
 * On the binary path, each byte group becomes text through tool.tohexString before it is stored.
 */
package com.ralrenor.server.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import tools.tool;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TCellSt {
    private String mcc;
    private String mnc;
    private String imei;
    private String iccid;
    private String lac;
    private String cellid;

    /**
     * Reads 25 bytes in a fixed order from the buffer's current position and advances the position
     * by that amount: 1 for mnc, 2 for mcc, 7 for IMEI, 10 for ICCID, 2 for lac and 3 for cellid.
     * With fewer bytes remaining, ByteBuffer.get throws BufferUnderflowException, and fields read
     * before that point stay set.
     */
    public void parseFromByteBuffer(ByteBuffer bb, int len) {
        byte[] mnc = new byte[1];
        bb.get(mnc);
        String smnc = tool.tohexString(mnc, false);
        setMnc(smnc);
        byte[] mcc = new byte[2];
        bb.get(mcc);
        String smcc = tool.tohexString(mcc, false);
        // Only the first three characters of the mcc text are kept; a shorter string throws
        // StringIndexOutOfBoundsException.
        smcc = smcc.substring(0,3);
        setMcc(smcc);
        byte[] IMEI = new byte[7];
        bb.get(IMEI);
        setImei(tool.tohexString(IMEI, false));
        byte[] ICCID = new byte[10];
        bb.get(ICCID);
        setIccid(tool.tohexString(ICCID, false));
        byte[] lac = new byte[2];
        bb.get(lac);
        setLac(tool.tohexString(lac, false));
        byte[] cellid = new byte[3];
        bb.get(cellid);
        setCellid(tool.tohexString(cellid, false));
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return this.mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    /**
     * Only keys that are present are applied. No key is read for iccid, so that field keeps its
     * current value.
     */
    public void parseFromJSON(JSONObject js) throws JSONException {
        if (js.has("mcc"))
            setMcc(js.getString("mcc"));
        if (js.has("mnc"))
            setMnc(js.getString("mnc"));
        if (js.has("imei"))
            setImei(js.getString("imei"));
        if (js.has("lac"))
            setLac(js.getString("lac"));
        if (js.has("cellid"))
            setCellid(js.getString("cellid"));
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
}
