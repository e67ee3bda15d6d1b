/*
 * Defines the numeric and text constants for a family of alarm and telemetry panels. These cover
 * model and serial flash identifiers, firmware start addresses, and bitmasks for zones, areas,
 * outputs, users and panel status. They also cover event codes and event-word masks, SIA block
 * types, command mnemonics, and configuration codes written as hexadecimal strings, with 64-entry
 * per-zone address tables. Most values are plain static fields read directly by other code, and
 * two static helpers turn a LoRa RSSI into dBm and pick a firmware update address from a flash id.
 * An instance stores only a model name string; the numeric model id is one static value shared by
 * every instance and static caller, so the last setModelID call or int constructor wins.
 */
package com.ralrenor.server.models;

public class AbsModel {

    /**
     * Instance model name, filled only by the String constructor or setModel; an object made with
     * the int constructor keeps it null until setModel is called.
     */
    private String Model;
    
    

    /**
     * One value for the class rather than per object: constructing AbsModel(int) or calling
     * setModelID replaces it for every reader, and it holds 0 before any assignment.
     */
    static private int ModelID;

    /**
     * Model identifiers fall into small decimal runs, 48-49, 64-66 and 80-81, plus 177; in
     * hexadecimal these are 0x30-0x31, 0x40-0x42, 0x50-0x51 and 0xB1.
     */
    public static int STR4TA = 48;
    public static int STR4TA4A6 = 49;
    public static int CIRRUS4T = 64;
    public static int CIRRUS4A6 = 65;
    public static int PYRUS4T = 66;
    public static int NUVATRACK = 80;
    public static int NUVATRACK4A6 = 81;
    public static int PRO4G = 177;
    
 // @formatter:off   
    public static int SFLASH_8MBIT = 0x14;
    /**
     * Flash ids run consecutively from 0x14 for 8 Mbit up to 0x19 for 256 Mbit; GetUpdFwAddress
     * tests for these exact values, so an id outside this run gets the 8 MB start address.
     */
    public static int SFLASH_16MBIT = 0x15;
    public static int SFLASH_32MBIT = 0x16;
    public static int SFLASH_64MBIT = 0x17;
    public static int SFLASH_128MBIT = 0x18;
    public static int SFLASH_256MBIT = 0x19;
    
    /**
     * Each start address lies below the capacity of the matching flash part: 0x01f00000 is 31 MiB
     * against the 32 MiB of a 256 Mbit part, and 0x000c0000 is 768 KiB against the 1 MiB of an 8
     * Mbit part; the sizes between give 15, 7, 3.5 and 1.5 MiB.
     */
    public static int ADD_INI_FIRMWARE_256MB = 0x01f00000;
    public static int ADD_INI_FIRMWARE_128MB = 0x00f00000;
    public static int ADD_INI_FIRMWARE_64MB = 0x00700000;
    public static int ADD_INI_FIRMWARE_32MB = 0x00380000;
    public static int ADD_INI_FIRMWARE_16MB = 0x00180000;
    public static int ADD_INI_FIRMWARE_8MB = 0x000c0000;
    

  //@formatter:on
    // CONFIG CONSTANTS
    public static int NUM_ZONES_PCB = 6;
    /**
     * MAX_ZONAS of 64 equals the number of entries in each per-zone address table further down, so
     * a zero-based zone index from 0 to 63 always selects an existing table entry.
     */
    public static int NUM_OUTPUT_PCB = 2;
    public static int MAX_ZONAS = 64;
    public static int MAX_AREAS = 8;
    public static int MAX_USERS = 40;
    public static int MAX_OUTPUTS = 8;

    // @formatter:off
    // zone options
    public static int M_IN_DETECT = 0x1; // 0 normal, close incomming 1 open
                                         // incoming
    public static int M_IN_ALARM = 0x2;
    /**
     * Single-bit flags of a 16-bit zone status word; test each with a bitwise AND, e.g. (status &
     * M_IN_TAMPER) != 0 checks bit 0x80.
     */
    public static int M_IN_MEMALARM = 0x4;
    public static int M_IN_DELAY = 0x8;
    public static int M_IN_TEST = 0x08;
    public static int M_IN_BYPASS = 0x10;
    public static int M_IN_FAILURE = 0x20;
    public static int M_IN_MASKING = 0x40;
    public static int M_IN_TAMPER = 0x80;
    /**
     * Unlike its neighbours this is a multi-bit field covering bits 8 to 10; read it as (status &
     * 0x700) >> 8 for a count from 0 to 7, so a word of 0x0380 holds count 3 plus the tamper flag.
     */
    public static int M_IN_CNT_AUTBY = 0x700;
    public static int M_IN_AUTOBYPASS = 0x800; // 4 occurs: pass to bypass
    public static int M_IN_RES1000 = 0x1000;
    public static int M_IN_RES2000 = 0x2000;
    public static int M_IN_RES4000 = 0x4000;
    /**
     * Uses the top bit of the 16-bit status word, so zone status must be kept in at least 16 bits;
     * storing it in a byte drops this flag and the counter field above.
     */
    public static int M_IN_ARM = 0x8000;        //  zone is arm

    // M_IN modes extended zones
    public static int M_IN_MZALARM = 0x01;
    public static int M_IN_MZFAILURE = 0x02;
    public static int M_IN_MZMASKING = 0x04;
    public static int M_IN_MZTAMPER = 0x08;
    public static int M_IN_MZHOLDUP = 0x10;
    public static int M_IN_MZNIGHTBYPASS = 0x20;        // zona desconectada en nocturno ?
    public static int M_IN_MZBYPASS = 0x40;       // zona desconectada
    public static int M_IN_MZACK = 0x80;

    // modes for input status ( bus modules)
    public static int M_STIN_DETECT = 0x01;
    public static int M_STIN_TAMPER = 0x02;
    public static int M_STIN_LOWBATT = 0x04;
    public static int M_STIN_FAILTEST = 0x08;
    public static int M_STIN_SELFTESTFAIL = 0x10;
    public static int M_STIN_FAILURE = 0x20;
    public static int M_STIN_MASKING = 0x40;
    public static int M_STIN_SETUP = 0x80;

    // Outputs mode FOR BUS MODULES
    public static int M_STOUT_ON = 0x01;
    public static int M_STOUT_TAMPER = 0x02;
    public static int M_STOUT_LOWBATT = 0x04;
    public static int M_STOUT_FAILTEST = 0x08;
    public static int M_STOUT_FAILSEFLTEST = 0x10;
    public static int M_STOUT_FAILURE = 0x20;
    public static int M_STOUT_SILENT = 0x40;
    public static int M_STOUT_SETUP = 0x80;

    // Area modes
    public static int M_FAREA_ALARM = 0x0001;     // alarm indicator for unreported alarms
    public static int M_FAREA_PREALARM = 0x0002;
    public static int M_FAREA_FAILURE = 0x0004;
    public static int M_FAREA_DISABLE = 0x0008;
    public static int M_FAREA_EVACUATION = 0x0010;
    public static int M_FAREA_TEST = 0x0020;      // solo activo en no armado server
    public static int M_FAREA_ENGINEER = 0x0040;
    public static int M_FAREA_SILENTSOUNDERS = 0x0080; // sirenas desactivadas

    /**
     * Arm, night and perimeter are separate bits, so a combined value such as M_AREA_ARM |
     * M_AREA_NIGHT, 0x06, has both bits set at once.
     */
    public static int M_AREA_ENABLED = 0x01;
    public static int M_AREA_ARM = 0x02;
    public static int M_AREA_NIGHT = 0x04;
    public static int M_AREA_PERIMETER = 0x08;
    public static int M_AREA_IN = 0x10;
    public static int M_AREA_OUT = 0x20;

    /**
     * User permission flags take the top four bits, 0x1000 to 0x8000, of a 16-bit user word,
     * leaving the low twelve bits untouched by these masks.
     */
    public static int M_USER_FORCEARM = 0x8000;
    public static int M_USER_FORCEDISARM = 0x4000;
    public static int M_USER_NIGHTARM = 0x2000;
    public static int M_USER_PERIMETERARM = 0x1000;

    /**
     * Panel status byte with all eight bits assigned.
     */
    public static int M_STPANEL_MEM_ALARM = 0x01;  // status panel bitmasks
    public static int M_STPANEL_PREFIRE = 0x02;
    public static int M_STPANEL_ERROR_TIME = 0x04;
    public static int M_STPANEL_FAIL_ALARMTX = 0x08;
    public static int M_STPANEL_LEVEL3DIS = 0x10;
    public static int M_STPANEL_LEVEL4DIS = 0x20;
    public static int M_STPANEL_ACFAIL = 0x40;
    public static int M_STPANEL_LOWBATT = 0x80;

    /**
     * Access levels as small integers, 0 and 1.
     */
    public static int KERNEL_ACCESS_RIGHTS = 0;
    public static int UMASTER_ACCESS_RIGHTS = 1;

    /**
     * These state numbers match the low hex digit of the EVENT_GEO_SAMPLE_ codes:
     * EVENT_GEO_SAMPLE_STOP (0x6e0) plus ST_DYN_MOV (3) gives 0x6e3, EVENT_GEO_SAMPLE_MOV, and
     * plus ST_DYN_SHIP (7) gives 0x6e7; values 2 and 6 have no state here.
     */
    public static int ST_DYN_STOP = 0;          // sample stopped or inactive
    public static int ST_DYN_STORAGE = 1;       // sampling on pending transmission
    public static int ST_DYN_MOV = 3;            // sampling parked
    public static int ST_DYN_FLIGHT = 4;
    public static int ST_DYN_LOWRATE = 5;
    public static int ST_DYN_SHIP = 7;

    /* -------      ADDR for NEW special configurations
     Addresses are given in hexa numbers
     NEW ADDRESS ARE NOT PAGE ALIGNED THEN IMPLEMETATION MUST NOT USE DIRECTLY AND SPRINTF IS REQUIRED
    */
    public static final int ADD_DATETIME =    0xcc6;
    public static final int ADD_SENSORFLOAT = 0xe08;    // float sensor an+1,4 bytes float, an+5 config limit points.
    public static final int ADD_IP1CRYPT =    0x6fa;
    public static final int ADD_IP2CRYPT =    0x734;

    // FLASH MEMORY NEW CONFIGURATION CODES


    // dialer config codes ----------------------------------------------------------------
    /* dialer config codes ----------------------------------------------------------------- */
    public static final String codiEnGrade = "6B7";
    public static final String codiEnGrade4G = "308";
    public static final String codiModem = "7A1";
    /**
     * The two serial ports share a layout offset by 0x10: type, hal, speed and protocol sit at
     * base +0, +1, +2 and +3, with base 0x650 for COM2 and 0x660 for COM4.
     */
    public static final String codiCOM2Type = "650";
    public static final String codiCOM2Hal = "651";
    public static final String askPinbit = "04";
    public static final String codiCOM2Proto = "653";
    public static final String codiCOM2Speed = "652";
    public static final String codiCOM4Type = "660";
    public static final String codiCOM4Hal = "661";
    public static final String codiCOM4Proto = "663";
    public static final String codiCOM4Speed = "662";
    public static final String codiEnergyOpt = "6B6";
    public static final String codiEnergyOptions = "6B6";
    /**
     * The two-digit entries ending in bit are hexadecimal masks rather than addresses, e.g.
     * solarPowerbit "10" is 0x10, bit 4, and Power24VConversionbit "01" is bit 0.
     */
    public static final String microPowerbit = "20";
    public static final String Power24VConversionbit = "01";
    public static final String solarPowerbit = "10";
    public static final String codiNumInputs = "6BC";
    public static final String codiAnOut = "7B8";
    public static final String codiSubscriber = "7C8";
    public static final String codiBaseZone = "7FC";
    public static final String codiPanelNumZone = "7FE";
    public static final String codiVolTx = "8D2";
    public static final String codiVolRx = "8D7";
    public static final String codiModemRxDelay = "8D9";

    public static final String codiBattFloatV = "922";
    public static final String codiExtFloatV = "92C";
    public static final String codiPolling = "832";   // 32 polling time in minutes.
    public static final String codiPollingLanMov = "833";   // 33 fast polling for mov activity minutes

    public static final String codiTestChannels = "698";
    public static final String codiPolling4G = "802";

    // GEO POINTS
    public static final String codiGeoFence1Latitude = "80C";
    public static final String codiGeoFence1Longitude = "810";
    public static final String codiGeoFence1Radius = "814";
    public static final String codiGeoFence2Latitude = "818";
    public static final String codiGeoFence2Longitude = "81C";
    public static final String codiGeoFence2Radius = "820";
    public static final String codiGeoFence3Latitude = "824";
    public static final String codiGeoFence3Longitude = "828";
    public static final String codiGeoFence3Radius = "82C";

    // LORAWAN CODES
    public static final String addIntSensorMaxValue = "918";       //0x438      // range level 1 max value, level 2 code,
    public static final String addIntSensorMinValue = "91C";       // 0x43C     // range level 1 min value
    // el add minvalue vale también para COD 3, NETID
    public static final String codiDevEui = "F28";
    public static final String codiAppEui = "F30";
    public static final String codiNetId = "F3C";

    // ETH - LAN codes
    public static final String codiIP1 = "6D0";
    public static final String codiIP2 = "70A";
    // LORAWAN CODES
    public static final String codiLRWANAppKey = "76E";

    public static final String codiLRWANAIPDest = "744"; // 45 setup IP Address, 8 bytes
    public static final String codiLRWANAIPTry = "766";  //66 dos bytes ln 0 inactivo, 0xFFF sin test.
    // LRWANA IP CONTROL BYTES
    public static final String codiLRWANAIPProto = "767"; // 67 system lora wan IP protocol 0 TCP, 1 UDP, 2 ICMP, 3 SIA,.
    public static final String codiLRWANASendOpt = "76A";  // 6A 1 FUERZA RESET
    // LRWAN PARAM
    public static final String codiLRWANARx2Dr = "8DA";   // AND 0x05 valores mayores de 5 inactivo, bits 2..5 delay rx1 en segundos  0 factory,

    // ADD_IP1cript
    public static final String codiIP1CryptCode = "6FA";

    // SIA ADDRESSES AND CONSTANTS
    public static final String codiSIADC09Key = "7A8";

    // various
    public static final String codiBattBurnt = "D78";

    // addZCfg 3, codi de configuración opcional.
    public static final String  addZCfg3 [] = { "002","012","022","032", "042","052","062","072","082","092",
                                                "0A2","0B2","0C2","0D2", "0E2","0F2","102","112","122","132",
                                                "142","152","162","172", "182","192","1A2","1B2","1C2","1D2",
                                                "1E2","1F2","202","212", "222","232","242","252","262","272",
                                                "282","292","2A2","2B2", "2C2","2D2","2E2","2F2","302","312",
                                                "322","332","342","352", "362","372","382","392","3A2","3B2",
                                                "3C2","3D2","3E2","3F2" };
   // tabla de codigos fechas baterias analogicas
   public static final String  addAnalogT [] = { "00B","01B","02B","03B", "04B","05B","06B","07B","08B","09B",
                                                 "0AB","0BB","0CB","0DB", "0EB","0FB","10B","11B","12B","13B",
                                                 "14B","15B","16B","17B", "18B","19B","1AB","1BB","1CB","1DB",
                                                 "1EB","1FB","20B","21B", "22B","23B","24B","25B","26B","27B",
                                                 "28B","29B","2AB","2BB", "2CB","2DB","2EB","2FB","30B","31B",
                                                 "32B","33B","34B","35B", "36B","37B","38B","39B","3AB","3BB",
                                                 "3CB","3DB","3EB","3FB" };

    //                                 @formatter:off
    // tabla de codigos companys que se envian en el banner.
    public static final String  addZCode [] = { "007","017","027","037", "047","057","067","077","087","097",
                                                "0A7","0B7","0C7","0D7", "0E7","0F7","107","117","127","137",
                                                "147","157","167","177", "187","197","1A7","1B7","1C7","1D7",
                                                "1E7","1F7","207","217", "227","237","247","257","267","277",
                                                "287","297","2A7","2B7", "2C7","2D7","2E7","2F7","307","317",
                                                "327","337","347","357", "367","377","387","397","3A7","3B7",
                                                "3C7","3D7","3E7","3F7" };

    /**
     * The per-zone tables here and above, such as addZCfg3, addAnalogT and addZCode, each hold 64
     * codes spaced 0x10 apart: entry i is i × 0x10 plus a fixed low digit, here 6. Zone 10 maps to
     * "0A6" and zone 63 to "3F6", so index with a zero-based zone number below MAX_ZONAS.
     */
    public static final String  addZOutP [] = { "006","016","026","036", "046","056","066","076","086","096",
                                                "0A6","0B6","0C6","0D6", "0E6","0F6","106","116","126","136",
                                                "146","156","166","176", "186","196","1A6","1B6","1C6","1D6",
                                                "1E6","1F6","206","216", "226","236","246","256","266","276",
                                                "286","296","2A6","2B6", "2C6","2D6","2E6","2F6","306","316",
                                                "326","336","346","356", "366","376","386","396","3A6","3B6",
                                                "3C6","3D6","3E6","3F6" };

    /**
     * Sensor option codes are consecutive single addresses instead, from 0xEB8 for index 0 to
     * 0xEF7 for index 63, so entry i is 0xEB8 + i, e.g. index 8 gives "EC0".
     */
    public static final String  addSensorOpt [] = {"EB8","EB9","EBA","EBB", "EBC","EBD","EBE","EBF","EC0","EC1",
                                                   "EC2","EC3","EC4","EC5", "EC6","EC7","EC8","EC9","ECA","ECB",
                                                   "ECC","ECD","ECE","ECF", "ED0","ED1","ED2","ED3","ED4","ED5",
                                                   "ED6","ED7","ED8","ED9", "EDA","EDB","EDC","EDD","EDE","EDF",
                                                   "EE0","EE1","EE2","EE3", "EE4","EE5","EE6","EE7","EE8","EE9",
                                                   "EEA","EEB","EEC","EED", "EEE","EEF","EF0","EF1","EF2","EF3",
                                                   "EF4","EF5","EF6","EF7" };

    /**
     * High limit codes follow the 0x10 stride with low digit C, and the low limits below use E, so
     * for any zone the low limit code is two above the high limit code, e.g. "05C" and "05E".
     */
    public static final String  addSensorLimH [] = {  "00C","01C","02C","03C", "04C","05C","06C","07C","08C","09C",
                                                      "0AC","0BC","0CC","0DC", "0EC","0FC","10C","11C","12C","13C",
                                                      "14C","15C","16C","17C", "18C","19C","1AC","1BC","1CC","1DC",
                                                      "1EC","1FC","20C","21C", "22C","23C","24C","25C","26C","27C",
                                                      "28C","29C","2AC","2BC", "2CC","2DC","2EC","2FC","30C","31C",
                                                      "32C","33C","34C","35C", "36C","37C","38C","39C","3AC","3BC",
                                                      "3CC","3DC","3EC","3FC" };

    /**
     * Same 64-entry indexing as the high limits, so one zero-based zone index reads both tables in
     * step.
     */
    public static final String  addSensorLimL [] = { "00E","01E","02E","03E", "04E","05E","06E","07E","08E","09E",
                                                    "0AE","0BE","0CE","0DE", "0EE","0FE","10E","11E","12E","13E",
                                                    "14E","15E","16E","17E", "18E","19E","1AE","1BE","1CE","1DE",
                                                    "1EE","1FE","20E","21E", "22E","23E","24E","25E","26E","27E",
                                                    "28E","29E","2AE","2BE", "2CE","2DE","2EE","2FE","30E","31E",
                                                    "32E","33E","34E","35E", "36E","37E","38E","39E","3AE","3BE",
                                                    "3CE","3DE","3EE","3FE" };
    //                                                   @formatter:on
    public static int sizeofCirrusModel = 36;
    /**
     * Flat table read four strings at a time: name, data type, element count and hexadecimal code.
     * Its 13 rows give 52 strings, so row r starts at index 4 × r, e.g. row 2, "mSunRise", starts
     * at 8. Several codes repeat named constants above, such as "7A1" for codiModem and "7C8" for
     * codiSubscriber.
     */
    public static String Cirrustb[] = { "setserial", "nibble8", "4", "6A0",
                                 "hSunRise", "byte", "1", "6C0",
                                 "mSunRise", "byte", "1", "6C1",
                                 "hSunSet", "byte", "1", "6C2",
                                 "mSunSet", "byte", "1", "6C3",
                                 "LuxPwrPeriods", "arrayby", "12", "6C4",
                                 "LuxSt", "byte", "1", "D70",
                                 "LuxPwr", "byte", "1", "D71",
                                 "codiModem", "byte", "1", "7A1",
                                 "codiSerial", "byte", "1", "653",
                                 "codiSpeed", "byte", "1", "652",
                                 "codiSusbcriber", "nibble4", "1", "7C8",
                                 "FWUpt", "FTP", "1", "DC0000" };

    // --- CONSTANT EVENTS


    public static final int EVENT_SIA_BASE = 0x0000;       // Base for SIA conversion Must be 2 x numev
    public static final int EVENT_SIA_BASE1 = 0x0001;      // Base for SIA conversion Must be 2 x numev

    public static final int EVENT_SIA_BASE2 = 0x0002;
    public static final int EVENT_SIA_BASE3 = 0x0003;

    // alarms 0x100
    public static final int EVENT_MEDICAL_EMERGENCY = 0x0100;
    public static final int EVENT_ALARM_FIRE = 0x0110;     // system fire alarm
    public static final int EVENT_SMOKE_DETECTOR = 0x0111;
    public static final int EVENT_COMBUSTION = 0x112;
    public static final int EVENT_FLOODING = 0x113;          // 113 water sensor / pump fail
    public static final int EVENT_HEAT = 0x114;
    public static final int EVENT_FIRE_PULSE = 0x115;
    public static final int EVENT_FLAME = 0x117;
    public static final int EVENT_PREFIRE = 0x118;       // prealarm
    public static final int EVENT_HOLDUP = 0x0120;      // holdup general alarm code
    public static final int EVENT_AMBUSH_CODE = 0x0121;
    public static final int EVENT_SILENT_HOLDUP = 0x0122;
    public static final int EVENT_AUDIBLE_HOLDUP = 0x0123;

    //system alarms by default cod 1031 or 1032
    public static final int EVENT_ALARM_BURGLARY = 0x0130;
    public static final int EVENT_ALARM_PERIMETRAL = 0x0131;
    public static final int EVENT_ALARM_INTERIOR = 0x0132;
    public static final int EVENT_ALARM_24H = 0x0133;
    public static final int EVENT_ALARM_INOUT = 0x0134;     // entry exit alarm
    public static final int EVENT_ALARM_DAY = 0x0135;
    public static final int EVENT_ALARM_EXTERIOR = 0x0136;
    public static final int EVENT_ALARM_TAMPER = 0x0137;
    public static final int EVENT_BURGLARY_PREALARM = 0x0138;

    // alarms right code
    public static final int EVENT_GENERIC_ALARM = 0x0140;         // /ALARM
    public static final int EVENT_OPEN_LOOP = 0x0141;         // /1143 open loop
    public static final int EVENT_SHORT_LOOP = 0x0142;         //  /1144 short loop
    public static final int EVENT_AVERY_MODULE = 0x0143;         //  alarma general modulo averia
    public static final int EVENT_TAMPER_MODULE = 0x0145;        // general module tamper
    public static final int EVENT_GENERIC_24H = 0x0150;    //    /1150  intrusión at panic.
    public static final int EVENT_GAZ_DETECTOR = 0x0151;    //  /1151
    public static final int EVENT_ALARM_FREEZER = 0x0152;   //   /1152
    public static final int EVENT_WATER_FLOW = 0x0154;      //  /1154
    public static final int EVENT_GLASS_BREAK = 0x0155;        // /1155
    public static final int EVENT_LOW_GAZ_LEVEL = 0x0157;   //   /1157
    public static final int EVENT_HIGH_TEMPERATURE = 0x0158;// /1158
    public static final int EVENT_LOW_TEMPERATURE = 0x0159; // /1159
    public static final int EVENT_HIGH_ANALOG = 0x015a;     //  /115A
    public static final int EVENT_LOW_ANALOG = 0x015b;      //  /115B
    public static final int EVENT_FIRST_ZALARM = 0x01fa;      //  /1FA

    public static final int EVENT_VENTILACION = 0x0161;     // /1161
    public static final int EVENT_CO_DETECTED = 0x0162;     // /1162
    public static final int EVENT_HIGH_HUMIDITY = 0x0168;    // /1168
    public static final int EVENT_GEOFENCE_ENTRY = 0x016A;   // /116A
    public static final int EVENT_GEOFENCE_EXIT = 0x016B;    // /116B

    public static final int EVENT_LOW_WATER_PRESSURE = 0x0201;
    public static final int EVENT_LOW_CO2_LEVEL = 0x0202;
    public static final int EVENT_LOW_WATER_LEVEL = 0x0204;
    public static final int EVENT_PUMP_ACTIVATED = 0x0205;  // indica que se esta activando la bomba
    public static final int EVENT_PUMP_FAIL = 0x0206;       // indica que no funciona la bomba tras activar


    // system failures GENERI
    public static final int EVENT_SYSTEM_AVERY = 0x0300;
    public static final int EVENT_AC_FAIL = 0x0301;
    public static final int EVENT_LOW_BATT = 0x0302;
    public static final int EVENT_SYSTEM_RESET = 0x0305;
    public static final int EVENT_PROG_CHANGE = 0x0306;
    public static final int EVENT_ZONE_SENTINEL = 0x0307;
    public static final int EVENT_SYS_SHUTDOWN = 0x0308;   // connected power shutdown, periodic report
    public static final int EVENT_BATT_MISSING = 0x0311;   // battery connection lost

    // general Avery
    public static final int EVENT_AVERY_SIREN_RELAY = 0x320;
    public static final int EVENT_AVERY_SIREN1 = 0x321;
    public static final int EVENT_AVERY_SIREN2 = 0x322;
    //avery codes
    public static final int EVENT_MODULE_FAIL = 0x0333;
    public static final int EVENT_FAIL_REPEATER = 0x0334;
    public static final int EVENT_PRINTER_OUTOFPAPER = 0x0335;
    public static final int EVENT_LIGHTING_DRIVER_FAILURE = 0x033a;
    public static final int EVENT_RF_JAMMING = 0x0344;
    public static final int EVENT_GEN_COMFAILURE = 0x350;
    public static final int EVENT_PHONE_LINE_AVERY = 0x351;      // /1351
    public static final int EVENT_PHONE_LINE2_AVERY = 0x352;     // /1352
    public static final int EVENT_COMM_FAIL = 0x354;             // comm failure
    public static final int EVENT_WSWR_FAILURE = 0x357;
    public static final int EVENT_LRW_LINE_AVERY = 0x35d;
    public static final int EVENT_ETH_LINE_AVERY = 0x35e;
    public static final int EVENT_WIFI_LINE_AVERY = 0x35f;

    //4xx piconet
    public static final int EVENT_AVERY_HOLDUP = 0x0376;         // has holdups kit with failures
    public static final int EVENT_SENSOR_AVERY = 0x0380;         // receiver general avery
    public static final int EVENT_AVERY_WIRELESS_TX = 0x381;
    public static final int EVENT_SENSOR_TAMPER = 0x383;
    public static final int EVENT_LOWBATT_WIRELESSTX = 0x384;
    public static final int EVENT_SENSOR_MASKING = 0x388;


    // user messages
    public static final int EVENT_ARM_AREA = 0x0402;
    public static final int EVENT_ARM_USER = 0x0401;       // user arm
    public static final int EVENT_ARM_AUTOMATIC = 0x0403;
    public static final int EVENT_ARM_CANCEL = 0x0406;
    public static final int EVENT_REMOTE_ARM = 0x0407;
    public static final int EVENT_QUICK_ARM = 0x0408;     // arming without user verification codes
    public static final int EVENT_ARM_KEY = 0x0409;


    // /1421 403 access granted, /1422 405acces denied
    public static final int EVENT_ACCESS_DENIED = 0x0421;
    public static final int EVENT_ACCESS_GRANTED = 0x0422;
    public static final int EVENT_ACCESS_FORCED = 0x0423;
    public static final int EVENT_EGRESS_DENIED = 0x0424;
    public static final int EVENT_EGRESS_GRANTED = 0x0425;
    public static final int EVENT_ACCESS_BEACON_GRANTED = 0x042a;
    public static final int EVENT_ACCESS_BEACON = 0x042b;
    public static final int EVENT_ACCESS_BEACON_CANCEL = 0x042c;
    public static final int EVENT_ACCESS_BEACON_DOOR = 0x042d;
    public static final int EVENT_ACCESS_BEACON_PANIC = 0x042e;
    public static final int EVENT_ACCESS_BEACON_FAIL = 0x042f;

    /**
     * Text forms of the beacon events are the letter E followed by the same three hex digits in
     * uppercase, so 0x042a becomes "E42A".
     */
    public static final String STR_EVENT_ACCESS_BEACON_GRANTED = "E42A";
    public static final String STR_EVENT_ACCESS_BEACON = "E42B";
    public static final String STR_EVENT_ACCESS_BEACON_CANCEL = "E42C";
    public static final String STR_EVENT_ACCESS_BEACON_DOOR = "E42D";
    public static final String STR_EVENT_ACCESS_BEACON_PANIC = "E42E";
    public static final String STR_EVENT_ACCESS_BEACON_FAIL = "E42F";

    // maping for SIA protocol
    public static final int EVENT_STAY_ARMING = 0x0441;
    public static final int EVENT_DOWNLOAD_ENTRY = 0x0442;
    public static final int EVENT_EXCEPTION_CLOSE = 0x0450;
    public static final int EVENT_EARLY_CLOSE = 0x0451;
    public static final int EVENT_LATE_CLOSE = 0x0452;
    public static final int EVENT_FAILED_TOCLOSE = 0x0454;
    public static final int EVENT_FORCED_CLOSE = 0x04fc;      // codigo 1406 avVERYWARE


    /**
     * These cancel codes, 0x0521 to 0x0523, match ContactID entries "521" to "523".
     */
    public static final int EVENT_SIREN1_CANCEL = 0x0521;
    public static final int EVENT_SIREN2_CANCEL = 0x0522;
    public static final int EVENT_ALARM_RELAY_CANCEL = 0x0523;


    public static final int EVENT_CANCEL_COMM = 0x0550;
    public static final int EVENT_DIALER_CANCEL = 0x0551;
    public static final int EVENT_WIRELESS_TX_CANCEL = 0x0552;

    /**
     * Bypass codes 0x0570 to 0x0573 match ContactID entries "570" to "573".
     */
    public static final int EVENT_ZONE_BYPASS = 0x0570;
    public static final int EVENT_FIRE_BYPASS = 0x0571;
    public static final int EVENT_24H_BYPASS = 0x0572;
    public static final int EVENT_BURGLARY_BYPASS = 0x0573;


    /**
     * Every test code here has a ContactID entry, from "601" to "610".
     */
    public static final int EVENT_MANUAL_TEST = 0x601;
    public static final int EVENT_PERIODIC_TEST = 0x602;
    public static final int EVENT_WIRELESS_TEST = 0x603;
    public static final int EVENT_FIRE_TEST = 0x604;
    public static final int EVENT_LISTENIN_ON = 0x606;
    public static final int EVENT_WALK_TEST = 0x607;
    public static final int EVENT_VIDEO_TRANSMISSION = 0x609;
    public static final int EVENT_TEST_AN = 0x60a;       // alarm level an test
    public static final int EVENT_TEST_AN32 = 0x60b;       // alarm level an test
    public static final int EVENT_COMCHANNELS_TEST = 0x60c;
    public static final int EVENT_GEO_SAMPLE = 0x60e;
    public static final int EVENT_TEST_IP = 0x610;

    public static final int EVENT_LOG_50PC = 0x0622;
    public static final int EVENT_LOG_90PC = 0x0623;
    public static final int EVENT_LOG_FULL = 0x0624;
    public static final int EVENT_DATEHOUR_CHANGE = 0x625;
    public static final int EVENT_DATEHOUR_LOST = 0x626;
    public static final int EVENT_PROGRAM_MODE_ENTRY = 0x627;
    public static final int EVENT_PROGRAM_MODE_EXIT = 0x628;
    public static final int EVENT_DATEHOUR_STAMP = 0x629;
    public static final int EVENT_NON_IHAS_INTERFACE = 0x62a;
    public static final int EVENT_CALENDAR_CHANGE = 0x630;

    public static final int EVENT_GEO_SAMPLE_STOP = 0x6e0;
    public static final int EVENT_GEO_SAMPLE_STORAGE = 0x6e1;   // en depósito
    public static final int EVENT_GEO_SAMPLE_MOV = 0x6e3;
    public static final int EVENT_GEO_SAMPLE_FLIGHT = 0x6e4;
    public static final int EVENT_GEO_SAMPLE_LOWRATE = 0x6e5;
    public static final int EVENT_GEO_SAMPLE_SHIP = 0x6e7;
    public static final int EVENT_OUT_ACTIVATION = 0x700;


    // dinamic events
    public static final int EVENT_COUNTER = 0xc00;                // counter counters up to 64 are available


    // Dinamic status events
    public static final int NUM_ZSTATUS_PEREVENT = 0x7;           // numero de zonas por evento de status de zonas
    // system status events
    public static final int EVENT_IN_STATUS_1_7 = 0xFD0;    // 0xFD0
    /**
     * Zone status goes out seven zones per event (NUM_ZSTATUS_PEREVENT) from 0xFD0: zone z,
     * counted from 1, falls in event 0xFD0 + (z − 1) / 7 with integer division. Zone 15 goes to
     * 0xFD2 and zone 112 to 0xFDF, so the sixteen events cover 112 zones, more than MAX_ZONAS.
     */
    public static final int EVENT_IN_STATUS_8_14 = 0xFD1;   // 0xFD1
    public static final int EVENT_IN_STATUS_15_21 = 0xFD2;  // 0xFD2
    public static final int EVENT_IN_STATUS_22_28 = 0xFD3;  // 0xFD3
    public static final int EVENT_IN_STATUS_29_35 = 0xFD4;  // 0xFD4
    public static final int EVENT_IN_STATUS_36_42 = 0xFD5;  // 0xFD5
    public static final int EVENT_IN_STATUS_43_49 = 0xFD6;  // 0xFD6
    public static final int EVENT_IN_STATUS_50_56 = 0xFD7;  // 0xFD7
    public static final int EVENT_IN_STATUS_57_63 = 0xFD8;  // 0xFD8
    public static final int EVENT_IN_STATUS_64_70 = 0xFD9;  // 0xFD9
    public static final int EVENT_IN_STATUS_71_77 = 0xFDA;  // 0xFDA
    public static final int EVENT_IN_STATUS_78_84 = 0xFDB;  // 0xFDB
    public static final int EVENT_IN_STATUS_85_91 = 0xFDC;  // 0xFDC
    public static final int EVENT_IN_STATUS_92_98 = 0xFDD;  // 0xFDD
    public static final int EVENT_IN_STATUS_99_105 = 0xFDE; // 0xFDE
    public static final int EVENT_IN_STATUS_106_112 = 0xFDF; // 0xFDF

    // tipos comentados eventos 0xFE0  hasta 0xFe9
    public static final int EVENT_SYS_STATUS0 = 0xFE0;           // comentario 0xFE0   getpanelalarms, status0, status1, batt, numFailures, numSensors, numModules
    public static final int EVENT_SYS_STATUS1 = 0xFE1;           // /0xFE1 todos los flags del systema... quizá no toda.
    public static final int EVENT_CELL_STATUS = 0xFE2;           // /0xFE2    0x01-->msgpending, 0x02-GPRS, 0x04--ROAM
    public static final int EVENT_SYS_STATUS3 = 0xFE3;           // comentario 0xFE3
    public static final int EVENT_AREA_STATUS0 = 0xFE4;           //  tres primeros 0xFE4
    public static final int EVENT_AREA_STATUS1 = 0xFE5;           //  ultimas 8
    public static final int EVENT_OUT_STATUS0 = 0xFE6;           // salidas de O a 31
    public static final int EVENT_OUT_STATUS1 = 0xFE7;           // salidas de 32 a 64
    public static final int EVENT_AREA_STATUS = 0xFE8;           //  estado 1 area xx
    public static final int EVENT_OUT_STATUS = 0xFE9;           // comentario 0xFE9, bit7 status salida
    public static final int EVENT_IN_STATUSP = 0xFEA;        // hasta 0xffde listado eventos  eventos status, alarm 1 alarmmem 2
    public static final int EVENT_OUT_STATUSR = 0xFEB;
    public static final int EVENT_IN_STATUSR = 0xFEC;
    public static final int EVENT_SENSOR_STATUS = 0xFED;          // status de sensores,compartido con avery
    public static final int EVENT_GEO_STATUS = 0xFEE;                //  msb estado, resto unidades de tiempo.
    /**
     * Equals M_EVENT_NUM, so every event code fits in the low 12 bits of a 16-bit event word whose
     * upper bits hold M_EVENT_NEW, M_EV_NOTREPORT, M_GEO_EVENT and M_AN_EVENT; word 0xC130 masks
     * to code 0x130 with the new and not-reported bits set.
     */
    public static final int M_MAX_EVENT = 0xfff;                     // must be last event


    //  ------------------- BIT MASK FOR EVENT OPERATIONS
    // new event means new report, not pending, not queued, not stored, graphics
    public static final int M_EVENT_NEW = 0x8000;
    // rest, already sent, deleted or invalid event.
    public static final int M_EVENT_REST = 0;
    // if on, event not reported, reported at least once.
    public static final int M_EV_NOTREPORT = 0x4000;
    // event with geo information
    public static final int M_GEO_EVENT = 0x2000;
    // event with analogal information
    public static final int M_AN_EVENT = 0x1000;
    // num Of Area for alarm and trap atributes, wrong from now;
    public static final int M_EVENT_AREA = 0xf000;
    // numEvent mask.
    public static final int M_EVENT_NUM = 0x0fff;


    //  ev.details bits Collec operations asochated to event bits we have available for extended events 0-15
    public static final int M_EV_DETAILS_EXTEV = 0x0001;
    /**
     * Details bits take the low seven bits, 0x0001 to 0x0040, of a separate details value, leaving
     * bits 7 to 15 untouched by these masks.
     */
    public static final int M_EV_ALARM = 0x0002;       //  alarm waiting for activation
    public static final int M_EV_ONOFF = 0x0004;
    public static final int M_EV_BYPASS = 0x0008;
    public static final int M_EV_AVERY = 0x0010;       // 0x10 condition avery
    public static final int M_EV_SYSTEM = 0x0020;      // event at system events group
    public static final int M_EV_TEST = 0x0040;        // event belongs to test

    //simplified sia comand reply blocks, block length is a single byte.
    public static final int SIA_BLOCKTYPE_END_OF_DATA = 0X30;       // end of message, or null message no response
    public static final int SIA_BLOCKTYPE_WAIT = 0X31;        //busy, wait seconds.
    public static final int SIA_BLOCKTYPE_ABORT = 0X32;       // transmission terminated.
    public static final int SIA_BLOCKTYPE_RES_3 = 0X33;       //  avery : crc error, system failure
    public static final int SIA_BLOCKTYPE_RES_4 = 0X34;
    public static final int SIA_BLOCKTYPE_RES_5 = 0X35;

    public static final int SIA_BLOCKTYPE_ACK_AND_STANDBY = 0X36;   //10 min peticion video/conexion
    public static final int SIA_BLOCKTYPE_ACK_AND_DISCONNECT = 0X37;
    public static final int SIA_BLOCKTYPE_ACKNOLEDGE = 0X38;
    public static final int SIA_BLOCKTYPE_REJECT = 0X39;
    public static final int SIA_BLOCKTYPE_ALT_ACKNOLEDGE = 0X08;
    public static final int SIA_BLOCKTYPE_ALT_REJECT = 0X09;

    /**
     * Data block types are also printable ASCII: 0x4e is 'N' for a new event, 0x4f is 'O' for an
     * old one, 0x43 is 'C', 0x23 is '#' and 0x3f is '?'.
     */
    public static final int SIA_BLOCKTYPE_CONTROL = 0X43;
    public static final int SIA_BLOCKTYPE_ENVIRONMENTAL = 0X45;
    public static final int SIA_BLOCKTYPE_NEW_EVENT = 0X4e;
    public static final int SIA_BLOCKTYPE_OLD_EVENT = 0X4f;
    public static final int SIA_BLOCKTYPE_PROGRAM = 0X50;
    public static final int SIA_BLOCKTYPE_CONFIGURATION = 0X40;
    public static final int SIA_BLOCKTYPE_REMOTE_LOGIN = 0X3f;
    public static final int SIA_BLOCKTYPE_ACCOUNT_ID = 0X23;
    public static final int SIA_BLOCKTYPE_ORIGIN_ID = 0X26;
    public static final int SIA_BLOCKTYPE_ASCII = 0X41;
    public static final int SIA_BLOCKTYPE_EXTENDED = 0X58;
    public static final int SIA_BLOCKTYPE_LISTEN_IN = 0X4C;      // 30min
    public static final int SIA_BLOCKTYPE_VCHN_REQUEST = 0X56;
    public static final int SIA_BLOCKTYPE_VCHN_FRAME = 0X76;
    public static final int SIA_BLOCKTYPE_VIDEO = 0X49;



    /**
     * Two-letter command mnemonics held as strings; match them with equals and exact uppercase.
     */
    public static final String SIAC_KILL_LISTENIN = "LK";
    public static final String SIAC_LISTENIN = "LN";
    public static final String SIAC_OUTPULSE = "OP";
    public static final String SIAC_OUTRELAY = "OR";
    public static final String SIAC_SETAREA = "SA";
    public static final String SIAC_SETBYPASS = "SB";
    public static final String SIAC_SETSOUNDER = "SS";
    public static final String SIAC_SETWARNING = "SW";
    public static final String SIAC_TRAPCANCEL = "TC";
    public static final String SIAC_TRAPACCOUNT = "TP";

    // COTA
    public static final String SIAP_AUTOARM = "AA";
    public static final String SIAP_AUTODISARM = "AD";
    public static final String SIAP_CLOSEAFTER = "CA";
    public static final String SIAP_CLOSEBEFORE = "CB";
    public static final String SIAP_CLOSEDELETE = "CX";
    public static final String SIAP_DAYLIGHTSAVING = "DS";
    public static final String SIAP_ENTRYDELAY = "EI";
    public static final String SIAP_EXITDELAY = "EO";
    public static final String SIAP_OPENAFTER = "OA";
    public static final String SIAP_OPENBEFORE = "OB";
    public static final String SIAP_OPENDELETE = "OX";
    public static final String SIAP_SETPHONE = "PH";
    public static final String SIAP_TRANSMITTERTIME = "RT";
    public static final String SIAP_TESTINTERVAL = "TI";
    public static final String SIAP_TESTTIME = "TT";
    public static final String SIAP_USERCODE = "UC";
    public static final String SIAP_USERDELETE = "UX";

    /**
     * Three-character uppercase hex codes, many matching the low three hex digits of the EVENT_
     * constants; the list is not sorted ("1FA" sits between "152" and "154", "388" before "351"),
     * so a lookup has to scan it rather than use a binary search.
     */
    private static final String[] ContactID = { // eventos especiales SIA
            "100", "101", "111", "112", "113", "114", "115", "118", "120",
            "121", "122", "130", "131", "132", "133", "134", "135", "136",
            "137", "138", "140", "141", "142", "143", "145", "151", "152",
            "1FA", "154", "155", "157", "158", "159", "15A", "15B", "161",
            "200", "201", "202", "203", "204", "205", "206", "300", "301",
            "302", "305", "306", "320", "321", "322", "333", "334", "335",
            "336", "340", "388", "351", "381", "384", "376", "380", "383",
            "402", "401", "403", "406", "407", "408", "409", "412", "421",
            "422", "42A", "42B", "521", "522", "523", "530", "550", "551",
            "552", "570", "571", "572", "573", "601", "602", "603", "604",
            "606", "607", "625", "630", "700",
            "354", "307", "626",  // TCO (antitamper) jamming
            "701", "344", "352", "610", "629", "903", "609", "441", "454",
            "4FC","359","357", "62A", "308","627", "35E" };

    // zone types
    public final static int T_IN_INSTANT = 0;
    public final static int T_IN_ENTRYEXIT1 = 1;
    public final static int T_IN_ENTRYEXIT2 = 2;
    public final static int T_IN_PURSUIT = 3;
    public final static int T_IN_24H = 4;
    public final static int T_IN_FIRE = 5;
    public final static int T_IN_GAS = 6;
    public final static int T_IN_HOLDUP = 7;
    public final static int T_IN_DAY = 8;
    public final static int T_IN_LATCHKEY = 9;
    public final static int T_IN_PULSEKEY = 10;

    public final static int T_IN_EXCLUDED = 15;

    // modifiers bitmask for zonetipe
    public final static int T_INM_BYPASS = 0x01;        // zone bytass
    public final static int T_INM_AUTOBYPASS = 0x02;       // possible automatic bypass
    public final static int T_INM_PERIMETER = 0x04;        // ..zone excluded for arming on perimeter
    public final static int T_INM_NIGHTBYPASS = 0x08;       // zone bypass On night, pasan a bypass
    public final static int T_INM_CHIME = 0x10;       // do not beep, timmer etc...
    public final static int T_INM_OUTDISARM = 0x20;        // disarm only at output not at input
    public final static int T_INM_NOREPORT = 0x40;        // do not report
    public final static int T_INM_NOEVENT = 0x80;        // do not create events

    // basic inputs subtypes
    public static final int T_IN_NC = 0x0;
    public static final int T_IN_NANC = 0x1;  // disable on High
    public static final int T_IN_NA = 0x1;
    /**
     * RFL, tamper and analog are single bits 0x2, 0x4 and 0x8 above the 0 or 1 value in bit 0, so
     * they can be ORed onto it, e.g. T_IN_NA | T_IN_ANALOG is 0x9.
     */
    public static final int T_IN_RFL = 0x2;
    public static final int T_IN_TAMPER = 0x4;
    public static final int T_IN_ANALOG = 0x8;

    /**
     * Three-bit timer field in bits 4 to 6, read as (value & 0x70) >> 4 for a range of 0 to 7,
     * with M_IN_TIMER_SECONDS in the next bit up; e.g. 0xA0 gives field 2 with the seconds bit
     * set.
     */
    public static final int M_IN_TIMER = 0x70;
    public static final int M_IN_TIMER_SECONDS = 0x80;

    /**
     * Stores only the instance name; the shared ModelID keeps whatever value it already had.
     */
    public AbsModel(String mod) {
        setModel(mod);
    }

    /**
     * Writes the shared static ModelID, which every other instance then sees, and leaves this
     * object's Model null.
     */
    public AbsModel(int modid) {
        setModelID(modid);
    }

    public static String getModelname(int tmodel) {
        String res = "Cirrus4T";
        return res;
    }

    // converts a LoRa RSSI reading to dBm, using the default offset when no base is given
    public static int LoraDBm(int rssi, int base) {
        if (base != 0) {
            return base + rssi;
        }
        return rssi - 157;
    }

    // firmware update start address for the given serial flash id
    public static int GetUpdFwAddress(int FLASHID) {
        // Starting from the 8 MB address gives SFLASH_8MBIT and any unlisted id, including 0 or a
        // negative value, the same result without a branch of its own.
        int res = ADD_INI_FIRMWARE_8MB;
        if (FLASHID == SFLASH_16MBIT) {
            res = ADD_INI_FIRMWARE_16MB;
        } else if (FLASHID == SFLASH_32MBIT) {
            res = ADD_INI_FIRMWARE_32MB;
        } else if (FLASHID == SFLASH_64MBIT) {
            res = ADD_INI_FIRMWARE_64MB;
        } else if (FLASHID == SFLASH_128MBIT) {
            res = ADD_INI_FIRMWARE_128MB;
        } else if (FLASHID == SFLASH_256MBIT) {
            res = ADD_INI_FIRMWARE_256MB;
        }
        return res;
    }

    /**
     * Static, so it returns whatever the most recent setModelID call or AbsModel(int) construction
     * stored, across all instances, or 0 if neither has run.
     */
    public static int getModelID() {
        return ModelID;
    }

    /**
     * Overwrites the single shared value; no per-object copy exists to restore the earlier id.
     */
    public static void setModelID(int modelID) {
        ModelID = modelID;
    }

    /**
     * Returns null for objects built with the int constructor until setModel is called.
     */
    public String getModel() {
        return Model;
    }

    /**
     * Replaces the name for this instance only, with no check on the string passed.
     */
    public void setModel(String model) {
        Model = model;
    }

}
