/**
 * Holds the numeric and string constants that the program's layers share: node-type bit fields,
 * error, result and reason codes for the GCC, MCS, TP and JARM groups, state numbers, PDU choice
 * tags, priorities, flag bits and resource-id keys. Every field is a compile-time constant, so
 * Java copies each value into the classes that use it; changing a value here takes effect there
 * only after those classes are recompiled. Some groups are single bits or masks over separate bit
 * ranges, which can be combined with | and read back with &. Others are consecutive enumerations,
 * where OR-ing two members gives a third member rather than a combination. Numbers repeat across
 * groups, so a bare int can only be named once it is known which group it came from.
 */
public interface ARMMacro
{
    /**
     * Values for the low nibble selected by MASK_MCS_NODE_TYPE. Read them back with (type &
     * MASK_MCS_NODE_TYPE) == MCS_MCU. Because MCS_TERMINAL is 0, a type word whose low nibble is
     * empty reads as a terminal.
     */
    public static final int MCS_TERMINAL                                                = 0x00;
    public static final int MCS_MCU                                                     = 0x01;
    public static final int MCS_MCU_APP                                                     = 0x02;
    /**
     * These limits are written in hex: 0x101 is 257, 0x010 is 16 and 0x041 is 65 in decimal.
     */
    public static final int MCS_MAX_DOMAIN_SELECTOR_LENGTH                              =  0x101;
    public static final int MCS_MAX_NUM_OF_SUPPORTED_PROTOCOLS                          =  0x010;
    public static final int MCS_MAX_PROTOCOL_LENGTH                                     =  0x041;

    /**
     * The four masks split the low 16 bits of a node-type word into nibbles: MCS node type in bits
     * 0-3, GCC node type in bits 4-7, OS in bits 8-11 and browser in bits 12-15. The GCC_* flags
     * from 0x00010000 upward sit above them, so all of these fields fit in one int. For example,
     * GCC_NODE_TOP_MCU | GCC_OS_LINUX | GCC_BROWSER_SAFARI | MCS_MCU is 0x5421, and 0x5421 &
     * MASK_OS_TYPE is 0x0400, which equals GCC_OS_LINUX.
     */
    public static final int MASK_MCS_NODE_TYPE                      = 0x000F;
    public static final int MASK_GCC_NODE_TYPE                      = 0x00F0;
    /**
     * Node types are counts within the nibble, not separate bits, and GCC_NODE_CLIENT is 0, so it
     * is what the field reads when nothing else was OR-ed in. Compare the masked field for
     * equality rather than testing bits: 0x0030 & GCC_NODE_APPSVR is non-zero, yet 0x0030 is
     * GCC_NODE_SUB_MCU.
     */
    public static final int GCC_NODE_CLIENT                         = 0x0000;
    public static final int GCC_NODE_APPSVR                         = 0x0010;
    public static final int GCC_NODE_TOP_MCU                        = 0x0020;
    public static final int GCC_NODE_SUB_MCU                        = 0x0030;

    public static final int MASK_OS_TYPE                            = 0x0F00;
    /**
     * The same rule holds for the OS nibble. GCC_OS_WIN32 is 0, and GCC_OS_FLASH (0x0500) shares
     * bit 0x0100 with GCC_OS_MAC. Only (type & MASK_OS_TYPE) == GCC_OS_MAC tells the two apart; a
     * plain & GCC_OS_MAC test is true for both.
     */
    public static final int GCC_OS_WIN32                            = 0x0000;
    public static final int GCC_OS_MAC                              = 0x0100;
    public static final int GCC_OS_SOLARIS                          = 0x0200;
    public static final int GCC_OS_JAVA                             = 0x0300;
    public static final int GCC_OS_LINUX                            = 0x0400;
    public static final int GCC_OS_FLASH							  = 0x0500;

    public static final int MASK_BROWSER_TYPE                       = 0xF000;
    /**
     * The browser nibble works the same way. GCC_CONSOLE is 0, and GCC_BROWSER_SAFARI (0x5000) &
     * GCC_BROWSER_NETSCAPE (0x1000) is non-zero, so masked equality is the only safe test here
     * too.
     */
    public static final int GCC_CONSOLE                             = 0x0000;
    public static final int GCC_BROWSER_NETSCAPE                    = 0x1000;
    public static final int GCC_BROWSER_IE                          = 0x2000;
    public static final int GCC_BROWSER_MOZILLA                     = 0x3000;
    public static final int GCC_BROWSER_FIREFOX                     = 0x4000;
    public static final int GCC_BROWSER_SAFARI                     = 0x5000;

    /**
     * Independent single bits 16 to 19, OR-ed into the same int as the nibble fields. For example,
     * GCC_CAN_NOT_BE_HOST | GCC_LOCK_DOWN_NODE is 0x00090000, and each bit can be tested alone
     * with &.
     */
    public static final int GCC_CAN_NOT_BE_HOST                     = 0x00010000;
    public static final int GCC_CAN_NOT_BE_PRESENTER                = 0x00020000;
    public static final int GCC_INTERNAL_CLIENT                     = 0x00040000;
    public static final int GCC_LOCK_DOWN_NODE                      = 0x00080000;
    /**
     * Each pair here is one bit plus a zero-valued name for its absence: GCC_SDK_JAVA with
     * GCC_SDK_NATIVE, GCC_DOWNLOAD_JAVA with GCC_DOWNLOAD_ACTIVEX, and GCC_RUN_STANDALONE with
     * GCC_RUN_PLUGIN. A & test with a 0 constant is always 0, so native, ActiveX or plugin is
     * detected as (type & the paired bit) == 0.
     */
    public static final int GCC_SDK_JAVA                            = 0x00100000;
    public static final int GCC_SDK_NATIVE                          = 0x00000000;
    public static final int GCC_DOWNLOAD_JAVA                       = 0x00200000;
    public static final int GCC_DOWNLOAD_ACTIVEX                    = 0x00000000;
    public static final int GCC_RUN_STANDALONE                      = 0x00400000;
    public static final int GCC_RUN_PLUGIN                          = 0x00000000;
    /**
     * A plain enumeration, not bits. APPSVR_PROTOCOLTYPE_CHAT | APPSVR_PROTOCOLTYPE_WHITEBOARD
     * gives 3, which is APPSVR_PROTOCOLTYPE_WEBTOUR. The values are shorts: they widen to int
     * without change, but a non-constant int must be cast before it goes back into a short.
     */
    public static final short APPSVR_PROTOCOLTYPE_AGENT = 0;
    public static final short APPSVR_PROTOCOLTYPE_CHAT = 1;
    public static final short APPSVR_PROTOCOLTYPE_WHITEBOARD = 2;
    public static final short APPSVR_PROTOCOLTYPE_WEBTOUR  = 3;
    public static final short APPSVR_PROTOCOLTYPE_APPLICATION_SHARING  = 4;
    public static final short APPSVR_PROTOCOLTYPE_TELEPHONY  = 5;
    public static final short APPSVR_PROTOCOLTYPE_DOCUMENT_SHARING     = 6;
    public static final short APPSVR_PROTOCOLTYPE_NETMEETING = 7;
    public static final short APPSVR_PROTOCOLTYPE_INTERACTIVE_FORM = 8;
    public static final short APPSVR_PROTOCOLTYPE_CALL_CENTER_AGENT = 9;
    public static final short APPSVR_PROTOCOLTYPE_FILE_SHARING = 10;
    public static final short APPSVR_PROTOCOLTYPE_VIDEOAUDIO = 11;
    public static final short APPSVR_PROTOCOLTYPE_NETSHOW = 12;
    public static final short APPSVR_PROTOCOLTYPE_MEDIASTREAM = 13;
    public static final short APPSVR_PROTOCOLTYPE_NOTETAKER = 16;
    public static final short APPSVR_PROTOCOLTYPE_R1 = 17;
    public static final short APPSVR_PROTOCOLTYPE_SSR = 18;
    public static final short APPSVR_PROTOCOLTYPE_R2 = 19;
    public static final short APPSVR_PROTOCOLTYPE_MM_AUDIO = 20;
    public static final short APPSVR_PROTOCOLTYPE_MM_VIDEO = 21;
    public static final short APPSVR_PROTOCOLTYPE_FLASH = 23;
    public static final short APPSVR_PROTOCOLTYPE_NBR2 = 50;
    /**
     * GCC error codes: 0 for no error, the rest between 27 and 72. They overlap the MCS_ERROR_*
     * range (0 to 35) at 27 to 35. For example, 27 is GCC_ERROR_NOT_PROVIDED here but
     * MCS_ERROR_CACHE_ALREADY_EXISTED there, so a returned int can only be named once its layer is
     * known.
     */
    public static final int GCC_ERROR_NOERR                             = 0;
    public static final int GCC_ERROR_NOT_PROVIDED                       = 27;
    public static final int GCC_ERROR_ALREADY_REGISTERED                 = 28;
    public static final int GCC_ERROR_CALLBACK_NOT_PROCESSED             = 29;
    public static final int GCC_ERROR_CONFERENCE_ALREADY_EXISTS          = 30;
    public static final int GCC_ERROR_FUNCTION_NOT_SUPPORTED             = 31;
    public static final int GCC_ERROR_INVALID_PARAMETERS                 = 32;
    public static final int GCC_ERROR_INVALID_CONFERENCE                 = 33;
    public static final int GCC_ERROR_MESSAGE_BUFFER_SIZE_EXCEEDED       = 34;
    public static final int GCC_ERROR_NOT_AUTHORISED                     = 35;
    public static final int GCC_ERROR_NOT_REGISTERED                     = 36;
    public static final int GCC_ERROR_RESOURCE_ERROR                     = 37;
    public static final int GCC_ERROR_TRANSMIT_BUFFER_FULL               = 38;
    public static final int GCC_ERROR_UNKNOWN_ERROR                      = 39;
    public static final int GCC_ERROR_USER_DATA_BUFFER_SIZE_EXCEEDED     = 40;
    public static final int GCC_ERROR_VERSION_NOT_SUPPORTED              = 41;
    public static final int GCC_ERROR_NOT_INITIALIZED                    = 42;
    public static final int GCC_ERROR_CONFERENCE_NOT_EXISTS              = 43;
    public static final int GCC_ERROR_CONFERENCE_DELETING                = 44;
    public static final int GCC_ERROR_INVALID_PDU                        = 46;
    public static final int GCC_ERROR_INVALID_RESPONSE_TAG               = 47;
    public static final int GCC_ERROR_INVALID_CONNECTION                 = 48;
    public static final int GCC_ERROR_NO_MESSAGE_AVAILABLE               = 49;
    public static final int GCC_ERROR_CONFERENCE_NOT_ACTIVE              = 50;
    public static final int GCC_ERROR_SAP_NOT_ENROLLED                   = 51;
    public static final int GCC_ERROR_CONFERENCE_NOT_LOCKED              = 52;
    public static final int GCC_ERROR_CONFERENCE_ALREADY_LOCKED          = 53;
    public static final int GCC_ERROR_USERIDTAG_ALREADY_IN_MAP           = 54;
    public static final int GCC_ERROR_USERIDTAG_NOT_IN_MAP               = 55;
    public static final int GCC_ERROR_USER_NOT_IN_MIB                    = 56;
    public static final int GCC_ERROR_USER_ALREADY_IN_MIB                = 57;
    public static final int GCC_ERROR_INVALID_SESSION                    = 58;
    public static final int GCC_ERROR_NO_CALLBACK                        = 59;
    public static final int GCC_ERROR_INVALID_REQUEST_CONFIRM_TAG        = 60;
    public static final int GCC_ERROR_INVALID_SAP                        = 61;
    public static final int GCC_ERROR_INVALID_STATE                      = 62;
    /**
     * This code, 63, is distinct from GCC_ERROR_INVALID_PARAMETERS (32). The two names differ only
     * in the final letter, so a case for one does not catch the other.
     */
    public static final int GCC_ERROR_INVALID_PARAMETER                  = 63;
    public static final int GCC_ERROR_REPEAT_REG_ID                     = 70;
    /**
     * Written in hex, 0x0048 is 72, two above GCC_ERROR_REPEAT_REG_ID. It is also the number of
     * MCSREASON_FLOWCONTROL_REDALARM, so the two can only be told apart when the variable's source
     * is known.
     */
    public static final int GCC_ERROR_REPEAT_DEAD_REG_ID             = 0x0048;

    /**
     * GCC reason codes start at the flag bit 0x0080 and count up from it, so GCC_REASON_FLAG and
     * GCC_REASON_USER_INITIATED are the same number. Every value from 0x0080 to 0x008D, and
     * 0x0091, has that bit set and bit 0x0040 clear, which separates them from the MCSREASON_*
     * band at 0x0040 to 0x0054. For example, r & GCC_REASON_FLAG is non-zero for 0x0083 but 0 for
     * 0x0043.
     */
    public static final short GCC_REASON_FLAG                       = 0x0080;
    public static final short GCC_REASON_USER_INITIATED             = 0x0080;
    public static final short GCC_REASON_NOT_PROVIDED               = 0x0081;
    public static final short GCC_REASON_EJECTED_NODE               = 0x0082;
    public static final short GCC_REASON_ERROR_TERMINATION          = 0x0083;
    public static final short GCC_REASON_HIGHER_NODE_DISCONNECT     = 0x0084;
    public static final short GCC_REASON_HIGHER_NODE_EJECTED        = 0x0085;
    public static final short GCC_REASON_NO_MORE_PARTICIPANTS       = 0x0086;
    public static final short GCC_REASON_NORMAL_TERMINATION         = 0x0087;
    public static final short GCC_REASON_TIMED_CONF_TERMINATION     = 0x0088;
    public static final short GCC_REASON_CONF_LICENSE_EXPIRE        = 0x0089;
    public static final short GCC_REASON_CONF_LICENSE_TOO_MANY      = 0x008A;
    public static final short GCC_REASON_APP_SVR_DISCONN            = 0x008B;
    public static final short GCC_REASON_UNKNOWN                    = 0x008C;


    public static final short GCC_REASON_SPLIT_CONF_TERMINATION     = 0x008D;
    /**
     * 0x0200 lies outside the 0x0080 band: 0x0200 & GCC_REASON_FLAG is 0. A flag-bit test
     * therefore does not class this value as a GCC reason, so compare it by equality.
     */
    public static final short GCC_REASON_CONF_LICENSE_CHANGE        = 0x0200;
    /**
     * 0x0091 is also the value of GCC_RESULT_CERT_NOT_TRASTY. Java rejects two case labels with
     * the same constant in one switch, so a switch over a value that mixes the two groups can list
     * only one of these names.
     */
    public static final short GCC_REASON_HOST_LICENSE_EXCCEED       = 0x0091;


    /**
     * The GCC_RESULT_* values here run from 0x008E (142) to 0x00A4 (164), right after
     * GCC_REASON_SPLIT_CONF_TERMINATION (0x008D). They all have bit 0x0080 set, so a
     * GCC_REASON_FLAG test is also true for them. They sit apart from the GCC_RESULT_* codes 0 to
     * 123 declared further down.
     */
    public static final short GCC_RESULT_LIC_PKI_START       = 0x008E;
    public static final short GCC_RESULT_LIC_EXTEND_MAX      = 0x008F;
    public static final short GCC_RESULT_CERT_EXPIRED        = 0x0090;
    public static final short GCC_RESULT_CERT_NOT_TRASTY      = 0x0091;
    public static final short GCC_RESULT_HOST_CERT_EXPIRED   = 0x0092;
    public static final short GCC_RESULT_HOST_CERT_NOT_TRASTY    = 0x0093;
    public static final short GCC_RESULT_ATTENDEE_CERT_EXPIRED       = 0x0094;
    public static final short GCC_RESULT_ATTENDEE_CERT_NOT_TRASTY    = 0x0095;
    public static final short GCC_RESULT_CANNT_DESCRYPT              = 0x0096;
    public static final short GCC_RESULT_HOST_DENY_ATTENDEE          = 0x0097;
    public static final short GCC_RESULT_CB_DENY_ATTENDEE            = 0x0098;
    public static final short GCC_RESULT_CANT_INIT_CRYPTO_LIB        = 0x0099;
    public static final short GCC_RESULT_CANT_ENCRYPT_CONF_KEY       = 0x009A;
    public static final short GCC_RESULT_CANT_DECRYPT_CONF_KEY       = 0x009B;
    public static final short GCC_RESULT_CANT_ENCRYPT_DATA           = 0x009C;
    public static final short GCC_RESULT_CANT_DECRYPT_DATA           = 0x009D;
    public static final short GCC_RESULT_PKI_HOST_TIMEOUT            = 0x009E;
    public static final short GCC_RESULT_LIC_CHECK_TIMEOUT           = 0x009F;
    public static final short GCC_RESULT_LIC_PKI_QUERY_FAIL          = 0x00A0;
    public static final short GCC_RESULT_NO_PKI_RESOURCE             = 0x00A1;
    public static final short GCC_RESULT_HOST_HAS_LEAVE              = 0x00A2;
    public static final short GCC_RESULT_CANT_CREATE_CONF_KEY        = 0x00A3;
    public static final short GCC_RESULT_BUFFER_NOT_ENOUGH           = 0x00A4;

 //for enroll
    public static final int GCC_ENROLL_ACTIVE                         = 1;
    /**
     * GCC_ENROLL_ACTIVE (1) and GCC_ENROLL_VISIBLE (2) are separate bits, so an enrollment that is
     * both active and visible carries 3.
     */
    public static final int GCC_ENROLL_VISIBLE                        = 2;
    public static final int GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT     = 0x0004;
    /**
     * 0x000C contains GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT (0x0004) plus bit 0x0008, so (opts
     * & 0x0004) != 0 holds for both options. To detect the all-roster option, test (opts & 0x000C)
     * == 0x000C; a value of 0x0004 alone fails that test.
     */
    public static final int GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT         = 0x000C;
    /**
     * The declarations here are not in bit order: 0x0020 is bit 5, and the urgent bit declared
     * after it is bit 4. Bits taken through this block are 0x0001 to 0x0100, with 0x0008 used only
     * inside 0x000C. The role bits declared further down use 0x0400 to 0x1000.
     */
    public static final int GCC_ENROLL_RECEIVE_LOCAL_ROSTER_ONLY         = 0x0020;
    public static final int GCC_ENROLL_URGENT                                    = 0x0010;   //(1<<4)
    public static final int GCC_ENROLL_PHANTOM                                = 0x0040;   //(1<<6)
    public static final int GCC_ENROLL_SECRET                                    = 0x0080; // (1<<7)
    public static final int GCC_ENROLL_NOLICENSE_CHECK           = 0x0100;    //(1<<8)

    /**
     * MCS error codes run consecutively from 0 to 35, so a table indexed by code needs 36 entries.
     * Where the codes reach 27 they share numbers with GCC_ERROR_*.
     */
    public static final int   MCS_ERROR_NOERR                          = 0;
    public static final int   MCS_ERROR_ALLOCATION_FAILURE            = 1;
    public static final int   MCS_ERROR_ALREADY_REGISTERED            = 2;
    public static final int   MCS_ERROR_APPLICATION_NON_EXISTENT      = 3;
    public static final int   MCS_ERROR_CALLBACK_NOT_PROCESSED        = 4;
    public static final int   MCS_ERROR_DOMAIN_ALREADY_EXISTS         = 5;
    public static final int   MCS_ERROR_DOMAIN_NOT_HIERARCHICAL       = 6;
    public static final int   MCS_ERROR_DOMAIN_PARAMS_INCONSISTEANT   = 7;
    public static final int   MCS_ERROR_INVALID_PARAMETER             = 8;
    public static final int   MCS_ERROR_INVALID_TRANSPORT             = 9;
    public static final int   MCS_ERROR_NO_SUCH_CONNECTION            = 10;
    public static final int   MCS_ERROR_NO_SUCH_DOMAIN                = 11;
    public static final int   MCS_ERROR_NO_SUCH_USER_HANDLE           = 12;
    public static final int   MCS_ERROR_NO_TRANSPORT_STACKS           = 13;
    public static final int   MCS_ERROR_NOT_INITIALIZED               = 14;
    public static final int   MCS_ERROR_REQUEST_EXCEEDS_MAX_PDU       = 15;
    public static final int   MCS_ERROR_TRANSMIT_BUFFER_FULL          = 16;
    public static final int   MCS_ERROR_USER_NOT_ATTACHED             = 17;
    public static final int   MCS_ERROR_VERSION_NOT_SUPPORTED         = 18;
    public static final int   MCS_ERROR_NO_MESSAGE_AVAILABLE          = 19;
    public static final int   MCS_ERROR_NO_CURRENT_LISTEN             = 20;
    public static final int   MCS_ERROR_DOMAIN_MERGING                = 21;
    public static final int   MCS_ERROR_TRANSPORT_IN_USE              = 22;
    public static final int   MCS_ERROR_CONNECTION_ALREADY_EXIST      = 23;
    public static final int   MCS_ERROR_MCS_NOT_PROCESSED             = 24;
    public static final int   MCS_ERROR_UNSPECIFIED                   = 25;
    public static final int   MCS_ERROR_PROCESS_NOT_FINISHED          = 26;
    public static final int   MCS_ERROR_CACHE_ALREADY_EXISTED         = 27;
    public static final int   MCS_ERROR_CACHE_NOT_EXIST               = 28;
    public static final int   MCS_ERROR_S_MAC_FAILURE                           = 29;
    public static final int   MCS_ERROR_SDRQEXM_BUFFER                  = 30;
    public static final int   MCS_ERROR_INVALID_STATE                        = 31;
    public static final int   MCS_ERROR_CANT_ENCRYPT_DATA                    = 32;
    public static final int   MCS_ERROR_CANT_DECRYPT_DATA                  = 33;
    public static final int   MCS_ERROR_SDRQEXM_END                      = 34;
    public static final int   MCS_ERROR_FLUSH_AND_FULL                        = 35;

    /**
     * MCS user config selectors in the 100s. They do not share numbering with the
     * GCC_APE_Config_Type_* set further down: MCS_User_Config_Type_Set_PKI_All is 116 here, while
     * GCC_APE_Config_Type_PKI_All is 103. A selector from one set therefore cannot be passed to
     * the other unchanged.
     */
    public static final int   MCS_User_Config_Type_Get_Buffer_Size              = 101;
    /**
     * 102 here is also the number of GCC_Ape_Config_Type_Set_NBR_Record_Flag and
     * GCC_Provider_Config_Type_Set_NBR_Record_Flag, and GCC_APE_Config_Type_Get_ASOverflow_Status
     * is 131. The same name stem therefore maps to different numbers in the two sets.
     */
    public static final int   MCS_User_Config_Type_Get_ASOverflow_Status                  = 102;
    public static final int   MCS_User_Config_Type_Set_NBR_Record_Flag                  = 110;
    public static final int   MCS_User_Config_Type_Reset_NBR_Record_Flag                  = 111;
    public static final int   MCS_User_Config_Type_Set_Session_Type                  = 112;
    public static final int   MCS_User_Config_Type_Set_Session_Id                  = 113;

    /**
     * The four PKI selectors run 116 to 119 in declaration order. Their counterparts in the
     * GCC_APE_ set are 103, 107, 105 and 106, in that order.
     */
    public static final int   MCS_User_Config_Type_Set_PKI_All                     = 116;
    public static final int   MCS_User_Config_Type_Set_PKI_None                    = 117;
    public static final int   MCS_User_Config_Type_Set_PKI_Encrypt_This_Time       = 118;
    public static final int   MCS_User_Config_Type_Set_PKI_Not_Encrypt_This_Time   = 119;
    /**
     * 123 here, while GCC_APE_Config_Type_Need_AS_PDU_Ack_For_This_Senddata is 156.
     */
    public static final int   MCS_User_Config_Type_Need_AS_PDU_Ack_For_This_Senddata = 123;

 //const for resource id
    public static final String CONFIG_DATA_RSC_ID                                        = "config_data_type";

    /**
     * A three-value enumeration, 0 to 2. A zero-initialised int field reads as HP_SELF until it is
     * set.
     */
    public static final int HP_SELF   =    0;
    public static final int HP_GIVING   =  1;
    public static final int HP_OTHER    =  2;

    /**
     * Conference states 0 to 9, numbered in the order the names list them: idle, then five waits,
     * open at 6, then three closing states. Because the numbers rise along that order, state >=
     * CONF_CLOSE_PENDING picks out 7, 8 and 9, and state > CONF_IDLE && state < CONF_OPEN picks
     * out the five waits, 1 to 5.
     */
    public static final int   CONF_IDLE                                               = 0;
    public static final int   CONF_WAIT_CONNECT_PROVIDER_CONFIRM                            = 1;
    public static final int   CONF_WAIT_CHANNEL_0_JOIN_CONFIRM                                 = 2;
    public static final int   CONF_WAIT_PRESENCE_ANNOUNCE_REQUEST                             = 3;
    public static final int   CONF_WAIT_CHANNEL_1_JOIN_CONFIRM                                     = 4;
    public static final int   CONF_WAIT_PRESENCE_ANNOUNCE_CONFIRM                                 = 5;
    public static final int   CONF_OPEN                                         = 6;

    public static final int   CONF_CLOSE_PENDING                               = 7;
    public static final int   CONF_CLOSEING                                = 8;
    public static final int   CONF_CLOSED                                        = 9;

    /**
     * Choice tags for create and join messages. Their numbers recur in the later conf_* tags: 1, 2
     * and 3 are also conf_term_rq_chosen, conf_term_rs_chosen and conf_term_in_chosen, and
     * conf_join_rq_chosen2 (7) equals conf_eject_user_rq_chosen. A tag value alone does not
     * identify which constant it is.
     */
    public static final int   conf_create_rq_chosen                                     = 1;  //select 1
    public static final int   conf_create_rs_chosen                                     = 2;  //select 2
    public static final int   conf_join_rq_chosen                                       = 3;  //select 3
    public static final int   conf_join_rs_chosen                                       = 4;  //select 4
    public static final int   conf_join_rq_chosen2                                     = 7;

    /**
     * Connection states 0 to 4, numbered in the order the names give, so state >= CONN_CLOSING
     * covers both closing and closed.
     */
    public static final int   CONN_IDLE                                             = 0;
    public static final int   CONN_CONNECTING                                          = 1;
    public static final int   CONN_OPEN                                            = 2;
    public static final int   CONN_CLOSING                                             = 3;
    public static final int   CONN_CLOSED                                              = 4;

    /**
     * Two tags, 1 and 2; no constant here names 0.
     */
    public static final int   connect_initial_chosen                                     = 1;   //select 1
    public static final int   connect_response_chosen                                       =2;   //select 2
    /**
     * Domain states 0 to 3. Domain_Open is 0, so an int that was never set reads as open.
     */
    public static final int	 Domain_Open                                                  =0;
    public static final int	 Domain_Merging                                               =1;
    public static final int	 Domain_Closing                                               =2;
    public static final int	 Domain_Deleting                                               =3;
    /**
     * 64*1024-1 is 65535, the largest value an unsigned 16-bit length can hold.
     * MCS_MAX_PDU_DATA_SIZE further down is 0x4000, or 16384.
     */
    public static final int   GCC_MAX_PDU_DATA_SIZE                                                   = 64*1024-1;
    public static final int   GCC_MAX_SVR_NAME_LENGTH                                                = 256;
    public static final int   GCC_MAX_SVR_TYPE_LENGTH                                                = 256;
    public static final int   GCC_MAX_SVR_IPADDRPORT_LENGTH                                                = 256;
    public static final int   GCC_MAX_TRANSPORT_ADDR_LENGTH                                          = 64;
    public static final int   GCC_MAX_CONF_NAME_LENGTH                                               = 256;
    /**
     * Each field has its own limit, and the limits differ. A 100-character name is within
     * GCC_MAX_CONF_NAME_LENGTH (256) but over GCC_MAX_CONF_USER_NAME_LENGTH (64), and the key,
     * password and user-password limits are all 32.
     */
    public static final int   GCC_MAX_CONF_KEY_LENGTH                                                = 32;
    public static final int   GCC_MAX_CONF_PASSWORD_LENGTH                                           = 32;
    public static final int   GCC_MAX_CONF_USER_PASSWORD_LENGTH                                           = 32;
    public static final int   GCC_MAX_CONF_USER_NAME_LENGTH                                         = 64;
    public static final int   GCC_MAX_RSC_ID_LENGTH                                                  = 64;
    public static final int   GCC_MAX_NODE_INFO_LENGTH                                               = 256;
    /**
     * GCC_MAX_APE_INFO_LENGTH (4096) is sixteen times GCC_MAX_NODE_INFO_LENGTH (256), and
     * GCC_MAX_USER_DATA_LENGTH (1024) is a quarter of the 4096 limits that follow it.
     */
    public static final int   GCC_MAX_APE_INFO_LENGTH                                                = 4096;
    public static final int   GCC_MAX_RESOURCE_NUM                                                   = 256;
    public static final int   GCC_MAX_USER_DATA_LENGTH                                               = 1024;
    public static final int   GCC_MAX_CONF_USER_DATA_LENGTH                                                  = 4096;
    public static final int   GCC_MAX_SESSION_USER_DATA_LENGTH                                                  = 4096;
    public static final int   GCC_MAX_CONF_MSG_LENGTH                                                  = 4096;
    public static final int   GCC_MAX_ROSTER_UPDATE_RECORD_NUM                                            = 512;
    /**
     * The channel named 0 has id 1, and the channel named 1 has id 2. The digit in the name is not
     * the id, so pass these constants rather than the digit.
     */
    public static final int   GCC_CHANNEL_0                                                          =0x0001;
    public static final int   GCC_CHANNEL_1                                                         =0x0002;


    /**
     * TP_SUCCESSFUL and TP_ERROR_NOERROR are both 0, so either one reads as success. The errors
     * run from 1101 to 1127 in steps of one, so code - TP_ERROR_BASE gives 1 for
     * TP_ERROR_ALREADY_LISTEN up to 27 for TP_ERROR_WAIT_FOR_TCPIP. This 1100 band meets neither
     * the JARM 1200 band nor the GCC and MCS codes below 100.
     */
    public final static int  TP_SUCCESSFUL = 0;
    public static final int   TP_ERROR_NOERROR                    =  0;
    public final static int  TP_ERROR_BASE = 1100;
    public final static int  TP_ERROR_ALREADY_LISTEN = 1101;
    public final static int  TP_ERROR_NOT_LISTENING = 1102;
    public final static int  TP_ERROR_LISTEN_FAILURE = 1103;
    public final static int  TP_ERROR_TRANSMIT_BUFFER_FULL = 1104;
    public final static int  TP_ERROR_CONNECTION_NOT_OPEN = 1105;
    public final static int  TP_ERROR_CONNECTION_FAILURE = 1106;
    public final static int  TP_ERROR_INVALID_PARAMETERS = 1107;
    public final static int  TP_ERROR_INVALID_STATE = 1108;
    public final static int  TP_ERROR_LOW_MEMORY = 1109;
    public final static int  TP_ERROR_VERSION_NOT_SUPPORT = 1110;
    public final static int  TP_ERROR_TIME_OUT = 1111;
    public final static int  TP_ERROR_REENTRANCE = 1112;
    public final static int  TP_ERROR_INTERNET_OPEN_FAILED = 1113;
    public final static int  TP_ERROR_USER_REJECTED = 1114;
    public final static int  TP_ERROR_USER_DISCONNECT = 1115;
    public final static int  TP_ERROR_PEER_DISCONNECT = 1116;
    public final static int  TP_ERROR_PROXY_NEED_AUTH = 1117;
    public final static int  TP_ERROR_PROTOCOL_INCORRECT = 1118;
    public final static int  TP_ERROR_IO_ERROR = 1119;
    public final static int  TP_ERROR_CONNECTION_NOT_FOUND = 1120;
    public final static int  TP_ERROR_CONNECTION_CLOSED = 1121;
    public final static int  TP_ERROR_SERVER_RESTARTED = 1122;
    public final static int  TP_ERROR_NOT_RESTARTED = 1123;
    public final static int  TP_ERROR_SERVER_SHUTDOWN = 1124;
    public final static int  TP_ERROR_FATAL = 1125;
    public final static int  TP_ERROR_ALREADY_CONNECTED = 1126;
    public final static int  TP_ERROR_WAIT_FOR_TCPIP    = 1127;

    /**
     * MCS result codes 0 to 20, plus 23. Small numbers repeat across neighbouring sets: 3 is
     * MCSRESULT_NO_SUCH_CHANNEL, DC_INVALID_BER_ENCODING and GCC_RESULT_ALREADY_UNLOCKED at once.
     */
    public static final short MCSRESULT_SUCCESSFUL                                                = 0;
    public static final short MCSRESULT_DOMAIN_MERGING                                            = 1;
    public static final short MCSRESULT_DOMAIN_NOT_HIERARCHICAL                                    = 2;
    public static final short MCSRESULT_NO_SUCH_CHANNEL                                            = 3;
    public static final short MCSRESULT_NO_SUCH_DOMAIN                                            = 4;
    public static final short MCSRESULT_NO_SUCH_USER                                            = 5;
    public static final short MCSRESULT_NOT_ADMITTED                                            = 6;
    public static final short MCSRESULT_OTHER_USER_ID                                            = 7;
    public static final short MCSRESULT_DOMAIN_PARAMS_UNACCEPTABLE                                = 8;
    public static final short MCSRESULT_TOKEN_NOT_AVAILABLE                                        = 9;
    public static final short MCSRESULT_TOKEN_NOT_POSSESSED                                        = 10;
    public static final short MCSRESULT_TOO_MANY_CHANNELS                                        = 11;
    public static final short MCSRESULT_TOO_MANY_TOKENS                                            = 12;
    public static final short MCSRESULT_TOO_MANY_USERS                                            = 13;
    public static final short MCSRESULT_UNSPECIFIED_FAILURE                                        = 14;
    public static final short MCSRESULT_USER_REJECTED                                            = 15;
    public static final short MCSRESULT_CONGESTED                                                = 16;
    public static final short MCSRESULT_DOMAIN_DISCONNECTED                                        = 17;
    /**
     * The cache results 18 to 20 are separate numbers from MCS_ERROR_CACHE_ALREADY_EXISTED (27)
     * and MCS_ERROR_CACHE_NOT_EXIST (28), even though the names match.
     */
    public static final short MCSRESULT_CACHE_ALREADY_EXISTED                                        = 18;
    public static final short MCSRESULT_CACHE_NOT_EXIST                                        = 19;
    public static final short MCSRESULT_CACHE_CLEARING                                                = 20;
    public static final short MCSRESULT_DOMAIN_ALREADY_EXISTS                                = 23;

    /**
     * Values run from 0 to 16. DC_OK is 14, not 0; 0 is DC_INCONSISTENT_MERGE, so a
     * zero-initialised field reads as that rather than as OK.
     */
    public static final short DC_INCONSISTENT_MERGE                                         = 0;
    public static final short DC_FORBIDDEN_PDU_DOWNWARD                                     = 1;
    public static final short DC_FORBIDDEN_PDU_UPWARD                                     = 2;
    public static final short DC_INVALID_BER_ENCODING                                     = 3;
    public static final short DC_INVALID_PER_ENCODING                                     = 4;
    public static final short DC_MISROUTED_USER                                             = 5;
    public static final short DC_UNREQUESTED_CONFIRM                                     = 6;
    public static final short DC_WRONG_TRANSPORT_PRIORITY                                 = 7;
    public static final short DC_CHANNEL_ID_CONFLICT                                     = 8;
    public static final short DC_TOKEN_ID_CONFLICT                                         = 9;
    public static final short DC_NOT_USER_ID_CHANNEL                                     = 10;
    public static final short DC_TOO_MANY_CHANNELS                                         = 11;
    public static final short DC_TOO_MANY_TOKENS                                         = 12;
    public static final short DC_TOO_MANY_USERS                                         = 13;
    public static final short DC_OK                                                     = 14;
    public static final short DC_IGNORE                                                     = 15;
    public static final short DC_UNSPECIFIED                                             = 16;
    /**
     * GCC_RESULT_NOT_PROVIDED is 38, the one number between GCC_RESULT_RESOURCES_UNAVAILABLE (37)
     * and GCC_RESULT_SYMMETRY_BROKEN (39) in the list below. Counting it, the codes 0 to 52 are
     * consecutive.
     */
    public static final short GCC_RESULT_SUCCESSFUL                         = 0;
    public static final short GCC_RESULT_NOT_PROVIDED                       = 38;

    public static final short GCC_RESULT_ADDED_NODE_BUSY                                 = 1;
    public static final short GCC_RESULT_ALREADY_LOCKED                                 = 2;
    public static final short GCC_RESULT_ALREADY_UNLOCKED                             = 3;
    public static final short GCC_RESULT_CHALLENGE_RESPONSE_REQUIRED                 = 4;
    public static final short GCC_RESULT_CONNECTION_UNSUCCESSFUL                 = 5;
    public static final short GCC_RESULT_DID_NOT_OWN_TOKEN                         = 6;
    public static final short GCC_RESULT_DOMAIN_NOT_HIERARCHICAL                 = 7;
    public static final short GCC_RESULT_DOMPARMS_UNACCEPTABLE                     = 8;
    public static final short GCC_RESULT_ENTRY_NOT_FOUND                         = 9;
    public static final short GCC_RESULT_ENTRY_DOES_NOT_EXIST                     = 10;
    public static final short GCC_RESULT_FUNCTION_NOT_AVAILABLE                 = 11;
    public static final short GCC_RESULT_GIVE_NOT_ACCEPTED                         = 12;
    public static final short GCC_RESULT_INCONSISTENT_TYPE                         = 13;
    public static final short GCC_RESULT_INDEX_ALREADY_EXISTS                     = 14;
    public static final short GCC_RESULT_INDEX_ALREADY_OWNED                     = 15;
    public static final short GCC_RESULT_INVALID_ADDING_MCU                         = 16;
    public static final short GCC_RESULT_INVALID_CHALLENGE_RESPONSE             = 17;
    public static final short GCC_RESULT_INVALID_CONFERENCE                         = 18;
    public static final short GCC_RESULT_INVALID_CONVENER_PASSWORD                 = 19;
    public static final short GCC_RESULT_INVALID_NETWORK_ADDRESS                 = 20;
    public static final short GCC_RESULT_INVALID_NETWORK_TYPE                         = 21;
    public static final short GCC_RESULT_INVALID_PASSWORD                         = 22;
    public static final short GCC_RESULT_INVALID_REQUESTER                         = 23;
    public static final short GCC_RESULT_INVALID_USER                             = 24;
    public static final short GCC_RESULT_LOCKED_NOT_SUPPORTED                     = 25;
    public static final short GCC_RESULT_LOWER_LAYER_DISCONNECT                     = 26;
    public static final short GCC_RESULT_NAME_AND_MODIFIER_EXIST                 = 27;
    public static final short GCC_RESULT_NETWORK_BUSY                             = 28;
    public static final short GCC_RESULT_NON_CONDUCTIBLE_CONFERENCE             = 29;
    public static final short GCC_RESULT_NOT_CONDUCTOR                             = 30;
    public static final short GCC_RESULT_NOT_CONVENER_NODE                         = 31;
    public static final short GCC_RESULT_NOT_IN_CONDUCTED_MODE                     = 32;
    public static final short GCC_RESULT_NO_HANDLES_AVAILABLE                     = 33;
    public static final short GCC_RESULT_NO_PORTS_AVAILABLE                         = 34;
    public static final short GCC_RESULT_USERID_NOT_CHANGEABLE                     = 35;
    public static final short GCC_RESULT_REGISTRY_FULL                         = 36;
    public static final short GCC_RESULT_RESOURCES_UNAVAILABLE                     = 37;
    public static final short GCC_RESULT_SYMMETRY_BROKEN                         = 39;
    public static final short GCC_RESULT_TOKEN_ALREADY_OWNED                     = 40;
    public static final short GCC_RESULT_TOO_MANY_HANDLES_REQUESTED             = 41;
    public static final short GCC_RESULT_USER_REJECTED                             = 42;
    public static final short GCC_RESULT_CONGESTED                                = 43;
    public static final short GCC_RESULT_DOMAIN_DISCONNECTED                    = 44;
    public static final short GCC_RESULT_NO_SUCH_DOMAIN                            = 45;
    public static final short GCC_RESULT_PROVIDER_INITIATED                        = 46;
    public static final short GCC_RESULT_UNSPECIFIED_FAILURE                    = 47;
    public static final short GCC_RESULT_TOKEN_NOT_AVAILABLE                     = 48;
    public static final short GCC_RESULT_TOO_MANY_TOKENS                         = 49;
    public static final short GCC_RESULT_DOMAIN_MERGING                         = 50;
    public static final short GCC_RESULT_NO_SUCH_USER                             = 51;
    public static final short GCC_RESULT_TIME_OUT                            = 52;
    /**
     * After 52 the numbering jumps to 100 and runs to 112, then continues with 120, 121 and 123.
     * GCC_RESULT_CONFERENCE_ALREADY_EXISTS (123) differs from GCC_ERROR_CONFERENCE_ALREADY_EXISTS
     * (30), so result and error checks need their own constants.
     */
    public static final short GCC_RESULT_NOT_AUTHORIZED                         = 100;
    public static final short GCC_RESULT_CONFERENCE_LOCKED                     = 101;
    public static final short GCC_RESULT_TOO_MANY_ENTRIES                     = 102;
    public static final short GCC_RESULT_APPSVR_UNAVAILABLE                = 103;
    public static final short GCC_RESULT_PING_APPSVR_FAILED               = 104;
    public static final short GCC_RESULT_PING_APPSVR_TIMEOUT               = 105;
    public static final short GCC_RESULT_INVOKE_APPSVR_FAILED               = 106;
    public static final short GCC_RESULT_INVOKE_APPSVR_TIMEOUT               = 107;
    public static final short GCC_RESULT_NBR_SESSION_FAILED               = 108;
    public static final short GCC_RESULT_NBR_SESSION_ALREAD_EXIST = 109;
    public static final short GCC_RESULT_NOT_HOST_KEY_SEC_CONF   = 110;
    public static final short GCC_RESULT_NO_HOST_KEY             = 111;
    public static final short GCC_RESULT_HOSTKEY_NOT_AUTHORISED  = 112;


    /**
     * 120 and 121 form an ok/fail pair, while GCC_ERROR_REPEAT_REG_ID (70) sits in the error set.
     */
    public static final short GCC_RESULT_REG_ID_OK                             = 120;
    public static final short GCC_RESULT_REG_ID_FAIL                     = 121;
    public static final short GCC_RESULT_CONFERENCE_ALREADY_EXISTS        = 123;

    /**
     * Config selectors 1 to 17, then 19 and 20, declared short. Being constants that fit, they can
     * still be used as case labels in a switch on an int without a cast.
     */
    public static final short GCC_Config_Type_Secure_Flag                 = 1;
    public static final short GCC_Config_Type_Session_Id                  = 2;
    public static final short GCC_Config_Type_Connect_Type                = 3;
    public static final short GCC_Config_Type_Send_Msg_Uniform            = 4;
    public static final short GCC_Config_Type_Allocate_Handle             = 5;
    public static final short GCC_Config_Type_Allocate_Handle_Async       = 6;
    public static final short GCC_Config_Type_APPREG_REQ                  = 7;

    public static final short GCC_Config_Type_Get_Cookie                   = 8;
    public static final short GCC_Config_Type_Get_Peer_Buffer_Size         = 9;
    public static final short GCC_Config_Type_Set_Max_Throughput           = 10;
    public static final short GCC_Config_Type_Set_Proxy_User_Name           = 11;
    public static final short GCC_Config_Type_Set_Proxy_Password             = 12;
    public static final short GCC_Config_Type_Get_Proxy_Domain_REQ           = 13;
    public static final short GCC_Config_Type_Get_Proxy_User_Name            = 14;
    public static final short GCC_Config_Type_Get_Proxy_Password             = 15;
    public static final short GCC_Config_Type_Get_Proxy_Realm                = 16;

    public static final short GCC_Config_Type_Get_Conference_Key            = 17;

    public static final short GCC_Config_Type_Get_Conference_Type            = 19;
    /**
     * 20 here equals MCS_Config_Type_Set_Conference_TimerType further down. The two names give the
     * same number, and either can stand where the other is compared.
     */
    public static final short GCC_Config_Type_Set_Conference_TimerType            = 20;


    /**
     * Two names give 102: this one and GCC_Provider_Config_Type_Set_NBR_Record_Flag. The prefixes
     * GCC_Ape_ and GCC_APE_ both occur, and Java names are case-sensitive, so each must be spelled
     * exactly as declared.
     */
    public static final int GCC_Ape_Config_Type_Get_Buffer_Size                     = 101;
    public static final int GCC_Ape_Config_Type_Set_NBR_Record_Flag                     = 102;
    public static final int GCC_Provider_Config_Type_Set_NBR_Record_Flag                     = 102;

    /**
     * The PKI selectors are 103, 107, 105 and 106 in declaration order, not in ascending order.
     * Match them by constant name, never by their position in the list.
     */
    public static final int GCC_APE_Config_Type_PKI_All                      = 103;
    public static final int GCC_APE_Config_Type_PKI_None                     = 107;
    public static final int GCC_APE_Config_Type_PKI_Encrypt_This_Time        = 105;
    public static final int GCC_APE_Config_Type_PKI_Not_Encrypt_This_Time   = 106;
    public static final int GCC_APE_Config_Type_Need_AS_PDU_Ack_For_This_Senddata    = 156;
    public static final int GCC_APE_Config_Type_Get_ASOverflow_Status                  = 131;

    /**
     * 108 and 109 follow the PKI numbers. GCC_Conf_Config_Type_Set_Create_Join uses a third
     * prefix, GCC_Conf_.
     */
    public static final int GCC_Provider_Config_Type_Set_HostKey                          = 108;
    public static final int GCC_Conf_Config_Type_Set_Create_Join                          = 109;

    /**
     * Short selectors 123 to 125. The flags that go with the set and get selectors are the
     * GCC_PING_* bits just below.
     */
    public static final short GCC_Provider_Config_Type_Set_Ping_Flags                          = 123;
    public static final short GCC_Provider_Config_Type_Get_Ping_Flags                          = 124;
    public static final short GCC_Provider_Config_Type_Set_Parameters                           = 125;

    /**
     * Ping flag bits: both together make 0x0003, and a flags word of 0 has neither set.
     */
    public static final int GCC_PING_SECURE_FLAG                     = 0x0001;
    public static final int GCC_PING_DISABLE_GDM_LOGIC  = 0x0002;

    public static final int GCC_Provider_Config_Type_RTT_Calc_Request = 154;
    public static final int SPA_TO_DC_RTT_CUTOFF = 5;
    /**
     * 127 and 53 are two selectors whose names differ by one word (Provider versus none) and whose
     * numbers are unrelated; a selector meant for one cannot stand in for the other.
     */
    public static final int GCC_Provider_Config_Type_Set_Xml_Parameters = 127;
    public static final int GCC_Config_Type_Set_Xml_Param = 53;
    /**
     * Actions 1 to 7, then 9 and 10, numbered singly rather than as bits. START_P2P | STOP_P2P
     * gives 3, which is GCC_CONF_ACTION_START_RELAY_CONN.
     */
    public static final int GCC_CONF_ACTION_START_P2P_CONN = 1;
    public static final int GCC_CONF_ACTION_STOP_P2P_CONN = 2;
    public static final int GCC_CONF_ACTION_START_RELAY_CONN = 3;
    public static final int GCC_CONF_ACTION_STOP_RELAY_CONN = 4;
    public static final int GCC_CONF_ACTION_RTT_CALC_REQ = 5;
    public static final int GCC_CONF_ACTION_RTT_CALC_RSP = 6;
    public static final int GCC_CONF_ACTION_ACT_INDICATION = 7;
    public static final int GCC_CONF_ACTION_AS_PDU_SENDDATA_ACK = 9; //ack for all buffer get by addata
    public static final int GCC_CONF_ACTION_AS_PDU_SENDDATA_PDUID_FOR_ACK = 10; //ack for JARM specific pdu

    /**
     * These are bits, so a conference type can carry several at once. GCC_CONFERENCE_TYPE_NBR |
     * GCC_CONFERENCE_TYPE_PKI is 0x0005, and (type & GCC_CONFERENCE_TYPE_LIC) is 0 for it.
     */
    public static final int GCC_CONFERENCE_TYPE_NBR     =             0x0001;
    public static final int GCC_CONFERENCE_TYPE_LIC     =             0x0002;
    public static final int GCC_CONFERENCE_TYPE_PKI      =            0x0004;

    /**
     * The NBR flags fill one byte, one bit each, from 0x01 up to 0x80, so all eight together make
     * the byte 0xFF, which Java stores as -1.
     */
    public static final byte NBR_FLAG_BASE                =          0x01;
    public static final byte NBR_FLAG_PRIVATE              =         0x02;
    public static final byte NBR_FLAG_SERVER              =          0x04;
    public static final byte NBR_FLAG_INDEX              =           0x08;
    public static final byte NBR_FLAG_STATIC              =           0x10;
    public static final byte NBR_FLAG_SERVER_ONLY      =           0x20;   //if this record only can be created by server
    public static final byte NBR_FLAG_DATA                =           0x40;
    /**
     * The cast is needed because 0x80 (128) exceeds the byte maximum of 127; the stored value is
     * -128. (flags & NBR_FLAG_RECORD) != 0 works on a byte, but an int read as 0 to 255 compared
     * with == against this constant fails, since 128 != -128. Mask with 0xFF first.
     */
    public static final byte NBR_FLAG_RECORD         =             (byte) 0x80;

    /**
     * Message types 1 to 7, then 0x000a, 0x000d and 0x0017 (10, 13 and 23).
     */
    public static final short GCC_MISC_MSG_TYPE_LICENSE_IND                     = 0x0001;
    public static final short GCC_Misc_Msg_Type_Allocate_Handle_Confirm         = 0x0002;
    public static final short GCC_MISC_MSG_TYPE_APPREG_CONFIRM                  = 0x0003;
    public static final short GCC_MISC_MSG_TYPE_SESS_CREATE_IND                 = 0x0004;
    public static final short GCC_MISC_MSG_TYPE_CONFLOCK_IND                    = 0x0005;
    public static final short GCC_MISC_MSG_TYPE_CB_DISCONN_IND                  = 0x0006;
    public static final short GCC_MISC_MSG_TYPE_APPSVR_STATUS_CHANGED           = 0x0007;
    public static final short GCC_MISC_MSG_TYPE_PKI_IND                          = 0x000a;

    public static final short GCC_MISC_MSG_TYPE_RTT_RSP                   = 0x000d;

    /**
     * Declared int, while the other message types are short. Being a constant that fits, it can
     * still be assigned to a short or used as a case label in a switch on a short without a cast.
     */
    public static final int GCC_MISC_MSG_TYPE_AS_PDU_SENDDATA_ACK              = 0x0017;


    /**
     * License indications 1 to 8. Their numbers line up with the Choice_Conf_* and Choice_Sess_*
     * set below only in part.
     */
    public static final short GCC_LICENSE_CONF_WARNING                 = 0x0001;
    public static final short GCC_LICENSE_CONF_EXPIRED                = 0x0002;
    public static final short GCC_LICENSE_SESSION_WARNING            = 0x0003;
    public static final short GCC_LICENSE_SESSION_EXPIRED             = 0x0004;
    public static final short GCC_LICENSE_CONF_FULL                = 0x0005;
    public static final short GCC_LICENSE_CONF_NOT_FULL            = 0x0006;
    public static final short GCC_PKI_CONF_KEY_EXCHANGE_FAILED           = 0x0007;
    public static final short GCC_LICENSE_HOST_SIMUL_MTG_EXCCEEDED  = 0x0008;

    /**
     * Values run from 1 to 65 with gaps: 4, 8, 47 and 54 to 62 have no name here. Several numbers
     * also name the create and join tags above, so a case label taken from the wrong group still
     * compiles and matches.
     */
    public static final int   conf_term_rq_chosen               = 1;          //select 1
    public static final int   conf_term_rs_chosen                     =   2;      //select 2
    public static final int   conf_term_in_chosen                  =      3;     //select 3
    public static final int   conf_lock_rq_chosen                  = 5;      //select 5
    public static final int   conf_lock_report_in_chosen             =   6;          //select 6
    public static final int   conf_eject_user_rq_chosen               = 7;   //select 7
    public static final int   conf_eject_user_rs_chosen            =    9;   //select 9
    public static final int   conf_eject_user_in_chosen               = 10;      //select 10
    public static final int   conf_host_assign_rq_chosen               = 11;   //select 11
    public static final int   conf_host_assign_rs_chosen            =   12;      //select 12
    public static final int   conf_host_change_in_chosen               = 13;   //select 13
    public static final int   conf_presentor_assign_rq_chosen            = 14;   //select 14
    public static final int   conf_presentor_assign_rs_chosen            = 15;    //select 15
    public static final int   conf_presentor_change_in_chosen            = 16;      //select 16
    public static final int   conf_roster_update_rq_chosen               = 17;      //select 17
    public static final int   conf_roster_update_in_chosen               =  18;           // select 18
    public static final int   conf_msg_in_chosen                         = 19;      //select 19
    public static final int   sess_create_rq_chosen                    = 20;      //select 20
    public static final int   sess_create_rs_chosen                     =     21;           //select 21
    public static final int   sess_create_in_chosen                     =    22;     //select 22
    public static final int   sess_close_rq_chosen                        =  23;         //select 23
    public static final int   sess_close_rs_chosen                       = 24;         //select 24
    public static final int   sess_close_in_chosen                        = 25;      //select 25
    public static final int   app_roster_update_rq_chosen                  = 26;       //select 26  app roster
    public static final int   app_roster_update_in_chosen                  = 27;            //select 27  app roster
    public static final int   app_roster_update_rs_chosen               = 28;           //select 28
    /**
     * These names drop the _chosen suffix but continue the same run, 29 to 32. They are followed
     * by the conf_ tags from 33 onward.
     */
    public static final int   reg_rsc_set_rq				 = 29;
    public static final int	 reg_rsc_set_in				 = 30;
    public static final int   reg_handle_alloc_rq			 = 31;
    public static final int   reg_handle_alloc_rs			 = 32;
    public static final int   conf_skey_rq_chosen               = 33;
    public static final int   conf_skey_rs_chosen               = 34;
    public static final int   conf_license_chosen               = 35;
    public static final int   conf_appup_chosen               = 36;
    public static final int   conf_appdown_chosen               = 37;
    /**
     * 38 is declared after 35, the number of conf_license_chosen. The two license tags are
     * distinct numbers and need separate cases.
     */
    public static final int   conf_license_chosen2                 = 38;
    public static final int   conf_buffer_size_update_chosen        = 39;
    public static final int   conf_transfer_rate_update_chosen        = 40;
//for user roster
    public static final int   conf_roster_update2_rq_chosen              = 41;
    public static final int   conf_roster_update2_in_chosen              =  42;
//for pki
    public static final int   query_conf_key_rq_chosen              =  43;
    public static final int   query_conf_key_rs_chosen              =  44;

    public static final int   license_check_rq_chosen              =  45;
    public static final int   license_check_rs_chosen              =  46;

    /**
     * 48 here, while the MCS tag ccrq_chosen further down is 18. The shared letters do not mean a
     * shared number.
     */
    public static final int   conf_ccrq_chosen  = 48;
    public static final int   session_action_notify = 49;
    public static final int   conf_host_assign_rq_ex_chosen = 50;
    /**
     * 51 and 52 sit between conf_host_assign_rq_ex_chosen (50) and conf_host_assign_rq_ex2_chosen
     * (53), so the declaration order matches the numeric order.
     */
    public static final int   reg_namehandle_alloc_rq                   = 51;
    public static final int   reg_namehandle_alloc_rs                   = 52;
    public static final int   conf_host_assign_rq_ex2_chosen = 53;
    public static final int   conf_action_rq_chosen             = 63;
//for cifrcv
    public static final int   Choice_Invalid                           = 0;
    /**
     * Choice_Conf_Warning to Choice_Conf_Not_Full have the same numbers, 1 to 6, as
     * GCC_LICENSE_CONF_WARNING to GCC_LICENSE_CONF_NOT_FULL. From 7 on the two sets differ:
     * Choice_Conf_Simul_Reach is 7, while 7 there is GCC_PKI_CONF_KEY_EXCHANGE_FAILED and
     * GCC_LICENSE_HOST_SIMUL_MTG_EXCCEEDED is 8. Choice_Invalid (0) has no counterpart there.
     */
    public static final int   Choice_Conf_Warning                        =  1;
    public static final int   Choice_Conf_Abort                            = 2;
    public static final int   Choice_Sess_Warning                      = 3;
    public static final int   Choice_Sess_Abort                        =  4;
    public static final int   Choice_Conf_Full                            = 5;
    public static final int   Choice_Conf_Not_Full                  =     6;
    public static final int   Choice_Conf_Simul_Reach                  =   7;
//app roster choice
    public static final short   Choice_App_Invalid                              = 0;
    /**
     * With Choice_App_Invalid at 0, a freshly created short field or array slot reads as invalid
     * until it is set; only 1 and 2 name a change.
     */
    public static final short   Choice_App_Up                             =    1;
    public static final short   Choice_App_Down                            =     2;
//MCS_USE_DATA_PRIORITY
    public static final short   MAX_NUM_PRIORITY                 = 4;
    /**
     * Priorities 0 to 3. MAX_NUM_PRIORITY (4) is one more than the largest, so an array of
     * MAX_NUM_PRIORITY entries can be indexed directly by a priority. MCS_CACHE_PRIORITY shares 3
     * with MCS_LOW_PRIORITY, and MCS_DATA_PRIORITY shares 0 with MCS_TOP_PRIORITY, so such pairs
     * land in the same slot.
     */
    public static final short   MCS_TOP_PRIORITY                 = 0;
    public static final short   MCS_HIGH_PRIORITY                 = 1;
    public static final short   MCS_MEDIUM_PRIORITY                 = 2;
    public static final short   MCS_LOW_PRIORITY                     = 3;
    public static final short   MCS_CACHE_PRIORITY                     = 3;
    /**
     * These two use the same numbers, 0 and 1, as MCS_TOP_PRIORITY and MCS_HIGH_PRIORITY.
     */
    public static final short   GCC_CONTROL_DATA_PRIORITY_TOP             = 0;
    public static final short   GCC_CONTROL_DATA_PRIORITY_NORMAL             = 1;
    public static final short   MCS_DATA_PRIORITY                    = 0;
    /**
     * 0x00000FFF is 4095 and fills exactly the 12 bits that MASK_TERMINAL_NODE_ID leaves clear.
     * 0x000000FF is 255, the largest value the 8 bits under MASK_MCU_NODE_ID hold once shifted
     * down by 24.
     */
    public static final int   MAX_MCS_USER_INDEX                    = 0x00000FFF;
    public static final int   MAX_MCS_MCU_INDEX                     = 0x000000FF;
    public static final int   MAX_MCS_TERMINAL_INDEX                = 0x00000FFF;
    /**
     * Resource ids keep a type in the low byte, read with this mask, and an action in the next
     * byte, read with GCC_RSC_ACTION_MASK. The type values 1 to 0x0c are counts, not bits:
     * GCC_RSC_CHANNEL_ID | GCC_RSC_TOKEN_ID gives 3, which is GCC_RSC_PARAMETER, so compare the
     * masked type with ==.
     */
    public static final int   GCC_RSC_TYPE_MASK                     = 0x000000FF;
    public static final int   GCC_RSC_CHANNEL_ID                    = 0x00000001;
    public static final int   GCC_RSC_TOKEN_ID                      = 0x00000002;
    public static final int   GCC_RSC_PARAMETER                     = 0x00000003;
    public static final int   GCC_RSC_ENCRYPTION                    = 0x00000004;
    public static final int   GCC_RSC_SMAC                          = 0x00000005; //check sum
    public static final int    GCC_RSC_TIMESTAMP                    = 0x00000006;
    public static final int    GCC_RSC_USER_TICKET                    = 0x00000007;
    public static final int    GCC_RSC_START_RECORD                    = 0x00000008;
    public static final int    GCC_RSC_LIC_VALUE                    = 0x00000009;
    public static final int    GCC_RSC_PKI_ENCRYPTION_FLAG = 0x0000000a;
    public static final int    GCC_RSC_USER_GID                    = 0x0000000b;
    public static final int    GCC_RSC_DWORD_VALUE                    = 0x0000000c;

    /**
     * Resource ids as string constants. Compile-time string constants are interned, but a string
     * built at run time is not, so compare incoming ids with equals rather than ==.
     */
    public static final String PRIMARY_STORAGE_RSC_ID = "nbr_location1";
    public static final String SECOND_STORAGE_RSC_ID = "nbr_location2";
    public static final String PRIMARY_BACKUP_STORAGE_RSC_ID = "nbr_location3";
    public static final String SECOND_BACKUP_STORAGE_RSC_ID = "nbr_location4";
    public static final String NBR_TOKEN_RSC_ID =  "nbr_token";
    public static final String NBR_DURATION_RSC_ID =  "nbr_record_duration";
    public static final String PKI_CERT_RSC_ID = "PKI_CERT";
    public static final String PKI_CERT_KEY_RSC_ID = "PKI_CERT_&_KEY";
    public static final String CONF_MAX_LICENSE_RSC_ID = "conf_max_license";
    public static final String LICENSE_CHANGE_FULL_RSC_ID = "license_to_full";
    public static final String HASH_OF_HOST_KEY_RSC_ID = "HashOfHostKeyEx";
    public static final String HOST_KEY_RSC_ID = "HostKeyEx";
    public static final String VER_NUM_RSC_ID = "VersionNumber";
    public static final String TOP_ZONE_ID_RSC_ID = "top_zone_id";
    public static final String TOP_ZONE_DOMAIN_ID_RSC_ID = "top_zone_domain_id";
    public static final String TOP_ZONE_LOCATION_ID_RSC_ID = "top_zone_loaction_id";
    public static final String INTERNAL_TOP_CB_RSC_ID = "internal_top_cb";
    public static final String HOST_PASSPORT_RSC_ID = "Host_Passport_for_GDM";
    public static final String GLOBAL_MTG_DOMAIN_LIST_RSC_ID = "global_mtg_domain_list";
    public static final String PRIMARY_DOMAIN_NAME_RSC_ID = "pri_meeting_domain";
    public static final String GDM_PARAMETERS = "gdm_parameters";
    public static final String ACTION_INDICATION_RSC_ID = "action_indication";
    public static final String E2E_ORGANIZATION_RSC_ID = "E2EOrganization";
    public static final String REGISTRATION_ID_RSC_ID = "registration_id";
    public static final String REPORT_RECORD_FLAG_RSC_ID = "report_record_flag";
    public static final String CLIENT_SDK_VER_RSC_ID = "client_sdk_version";

    /**
     * GCC_RSC_ACTION_JOIN is 0, so an id with no action bits set reads as join. For example,
     * GCC_RSC_TOKEN_ID | GCC_RSC_ACTION_LEAVE is 0x0102: masking with GCC_RSC_TYPE_MASK gives 2,
     * and masking with this mask gives 0x0100.
     */
    public static final int GCC_RSC_ACTION_MASK                   = 0x0000FF00;
    public static final int GCC_RSC_ACTION_JOIN                   = 0x00000000;
    public static final int GCC_RSC_ACTION_LEAVE                  = 0x00000100;

    /**
     * These request kinds are bits. DATAANDSUBCRIBE (0x03) is exactly DATA | SUBCRIBE, so (req &
     * CACHE_RETRIEVE_REQ_SUBCRIBE) != 0 holds for both 0x02 and 0x03. UNSUBSCRIBE takes its own
     * bit, 0x04.
     */
    public static final byte    CACHE_RETRIEVE_REQ_DATA                               = 0x01;
    public static final byte    CACHE_RETRIEVE_REQ_SUBCRIBE                   = 0x02;
    public static final byte    CACHE_RETRIEVE_REQ_DATAANDSUBCRIBE     = 0x03;
    public static final byte    CACHE_RETRIEVE_REQ_UNSUBSCRIBE                = 0x04;

    /**
     * A plain enumeration 0 to 8, unlike the request bits above. CACHE_SET is 0, so a byte left at
     * its default reads as a set.
     */
    public static final byte    CACHE_SET                                     = 0;
    public static final byte    CACHE_APPEND                                  = 1;
    public static final byte    CACHE_MODIFY                                  = 2;
    public static final byte    CACHE_RESET                                   = 3;
    public static final byte    CACHE_RETRIEVE_BEGIN                          = 4;
    public static final byte    CACHE_RETRIEVE_CONTINUE                           = 5;
    public static final byte    CACHE_RETRIEVE_END                            = 6;
    public static final byte	  CACHE_SUBSCRIBE                                 = 7;
    public static final byte	  CACHE_UNSUBSCRIBE                                 = 8;


    /**
     * The two options are 1 and 2; no constant here names 0.
     */
    public static final byte	 CACHE_ACTION_OPT_DATA_RETURN                               = 1;
    public static final byte	 CACHE_ACTION_OPT_DATA_NORETURN                         = 2;

    /**
     * (short)0x00FF is 255; the value fits a short, so the cast leaves it unchanged. It lies
     * outside the priorities 0 to 3, so indexing an array of MAX_NUM_PRIORITY slots with it throws
     * ArrayIndexOutOfBoundsException; check for it before indexing.
     */
    public static final short   MCS_UNSPECIFIED_PRIORITY                  = (short)0x00FF;

    /**
     * Channel kinds 1 to 4; no constant here names 0.
     */
    public static final short  MCS_CHANNEL_STATIC   =   1;
    public static final short  MCS_CHANNEL_USERID   =   2;
    public static final short  MCS_CHANNEL_PRIVATE  =   3;
    public static final short  MCS_CHANNEL_ASSIGNED =   4;

    /**
     * Alarm levels 0 to 2. Green is 0, so an int field that was never set reads as green.
     */
    public static final int MCS_FLOW_CONTROL_ALARM_GREEN =                     0;
    public static final int MCS_FLOW_CONTROL_ALARM_YELLOW =                    1;
    public static final int MCS_FLOW_CONTROL_ALARM_RED =                       2;
    /**
     * MCS choice tags numbered 1 to 75 with no gap, then sdrq2_chosen at 100 and ksrq2_chosen at
     * 105. A table indexed by tag would need 76 slots for the dense part and separate handling for
     * the two high values.
     */
    public static final short  pdin_chosen                                 =     1;
    public static final short  edrq_chosen                                 =    2;
    public static final short  mcrq_chosen                             =        3;
    public static final short  mccf_chosen                              =       4;
    public static final short  pcin_chosen                                  =      5;
    public static final short  mtrq_chosen                                  =      6;
    public static final short  mtcf_chosen                                 =       7;
    public static final short  ptin_chosen                                   =    8;
    public static final short  dpum_chosen                                  =      9;
    public static final short  rjum_chosen                                    =   10;
    public static final short  anrq_chosen                               =         11;
    public static final short  ancf_chosen                                =         12;
    public static final short  dnrq_chosen                                =         13;
    public static final short  dnin_chosen                              =           14;
    public static final short  cjrq_chosen                                 =      15;
    public static final short  cjcf_chosen                                 =      16;
    public static final short  clrq_chosen                                 =      17;
    public static final short  ccrq_chosen                               =         18;
    public static final short  cccf_chosen                               =         19;
    public static final short  cdrq_chosen                             =           20;
    public static final short  cdin_chosen                            =            21;
    public static final short  carq_chosen                                   =     22;
    public static final short  cain_chosen                                  =      23;
    public static final short  cerq_chosen                              =          24;
    public static final short  cein_chosen                              =          25;
    public static final short  sdrq_chosen                                   =     26;
    public static final short  sdin_chosen                                =         27;
    public static final short  usrq_chosen                                 =       28;
    public static final short  usin_chosen                              =          29;
    public static final short  tgrq_chosen                               =        30;
    public static final short  tgcf_chosen                              =          31;
    public static final short  tirq_chosen                               =         32;
    public static final short  ticf_chosen                                =         33;
    public static final short  tvrq_chosen                              =          34;
    public static final short  tvin_chosen                               =         35;
    public static final short  tvrs_chosen                               =         36;
    public static final short  tvcf_chosen                             =           37;
    public static final short  tprq_chosen                            =            38;
    public static final short  tpin_chosen                            =            39;
    public static final short  trrq_chosen                              =          40;
    public static final short  trcf_chosen                              =          41;
    public static final short  ttrq_chosen                              =          42;
    public static final short  ttcf_chosen                              =          43;
    public static final short  ksrq_chosen                              =          44;
    public static final short  ksfrq_chosen                             =          45;
    public static final short  kscf_chosen                               =         46;
    public static final short  kcrq_chosen                             =           47;
    public static final short  kcarq_chosen                           =            48;
    public static final short  kcin_chosen                                  =      49;
    public static final short  kcain_chosen                             =          50;
    public static final short  krrq_chosen                               =         51;
    public static final short  krfrq_chosen                           =            52;
    public static final short  krcf_chosen                              =          53;
    public static final short  kfrq_chosen                                   =     54;
    public static final short  kfarq_chosen                             =          55;
    public static final short  fsrq_chosen                             =           56;
    public static final short  ffrq_chosen                              =          57;
    public static final short  fain_chosen                               =         58;
    public static final short  krcf2_chosen                            =            59;
    public static final short  krrq2_chosen                            =           60;
    public static final short  fuin_chosen                             =           61;
    public static final short  sdrqex_chosen                           =           62;
    public static final short  sdinex_chosen                           =           63;
    public static final short  trsrq_chosen                            =           64;
    public static final short  sdrqexref_chosen    = 65;
    public static final short  sdinexref_chosen    = 66;
    public static final short  sdrqpki_chosen      = 67;
    public static final short  sdinpki_chosen      = 68;
    public static final short  sdrqexpki_chosen    = 69;
    public static final short  sdinexpki_chosen    = 70;
    public static final short  ksrqex_chosen        = 71;
    public static final short  kscfex_chosen        = 72;
    public static final short  krrqex_chosen            = 73;
    public static final short  krcfex_chosen            = 74;
    public static final short  sdrqflv_chosen            = 75;

    public static final short  sdrq2_chosen                             =          100;   //large data send

    public static final short  ksrq2_chosen    = 105; //carry license info
    /**
     * Port kinds 0 and 1, stored as bytes.
     */
    public static final byte  MCS_Port_Attachment  = 0x00;
    public static final byte  MCS_Port_Up_Link        = 0x01;
    /**
     * Segmentation bits in one byte. 0x80 needs the cast and is stored as -128. A segment that
     * both begins and ends carries 0xC0, which as a byte is -64, so test each bit with & rather
     * than comparing the whole byte to a number.
     */
    public static final byte  MCS_SEGMENTATION_BEGIN  =                        (byte)0x80;
    public static final byte  MCS_SEGMENTATION_END  =                          0x40;

    /**
     * APE states 0 to 4, numbered in the order the names give. A byte left at 0 reads as
     * GCC_Ape_Idle.
     */
    public static final byte   GCC_Ape_Idle                           = 0;
    public static final byte   GCC_Ape_Wait_Join_Channel_Confirm                          = 1;
    public static final byte   GCC_Ape_Wait_Enroll_Confirm                        = 2;
    public static final byte   GCC_Ape_Open                       =3 ;
    public static final byte   GCC_Ape_Deleting                                   =4;

    /**
     * One token state set, 0 to 5. The next set reuses 0 to 7 under other names: 1 is
     * MCS_TOKEN_GRABBED here and MCS_TOKEN_SELF_GRABBED there. A stored value must be read against
     * the set it was written from.
     */
    public static final short   MCS_TOKEN_FREE                              =0;
    public static final short   MCS_TOKEN_GRABBED                             =1;
    public static final short   MCS_TOKEN_INHIBITED                          =2;
    public static final short   MCS_TOKEN_GIVING                            = 3;
    public static final short   MCS_TOKEN_UNGIVABLE                            =4;
    public static final short   MCS_TOKEN_GIVEN                                =5;

    /**
     * The second token state set, 0 to 7. Its names separate self from other for the grabbed,
     * inhibited and giving states, so a single number here also says whose token it is.
     */
    public static final short   MCS_TOKEN_NOT_IN_USE                           =0;
    public static final short   MCS_TOKEN_SELF_GRABBED                       = 1;
    public static final short   MCS_TOKEN_OTHER_GRABBED                        =2;
    public static final short   MCS_TOKEN_SELF_INHIBITED                       =3;
    public static final short   MCS_TOKEN_OTHER_INHIBITED                       =4;
    public static final short   MCS_TOKEN_SELF_RECIPIENT                       =5;
    public static final short   MCS_TOKEN_SELF_GIVING                        =6;
    public static final short   MCS_TOKEN_OTHER_GIVING                         =7;

    /**
     * 0xFF000000 exceeds the int maximum, so this int is negative (-16777216). Extract the top
     * byte with >>> 24, not >> 24, which sign-extends. For example, 0x81002005 & MASK_MCU_NODE_ID
     * >>> 24 is 0x81 (129), and 0x81002005 & MASK_TERMINAL_NODE_ID is 0x81002000.
     */
    public static final int MASK_MCU_NODE_ID        =            0xFF000000;
    public static final int MASK_TERMINAL_NODE_ID               =0xFFFFF000;


    /**
     * Transport results 0 to 19, consecutive. TP_RESULT_SUCCESSFUL (0) is the only success value.
     */
    public static final int TP_RESULT_SUCCESSFUL                = 0;
    public static final int TP_RESULT_USER_REJECTED             = 1;
    public static final int TP_RESULT_UNSPECIFIED               = 2;
    public static final int TP_RESULT_PHY_ADDR_INUSE              = 3;
    public static final int TP_RESULT_PHY_ADDR_NOTAVAIL           = 4;
    public static final int TP_RESULT_PHY_ADDR_FMTINVALID         = 5;
    public static final int TP_RESULT_PHY_ADDR_NODEST             = 6;
    public static final int TP_RESULT_PHY_REFUSED                 = 7;
    public static final int TP_RESULT_PHY_FAULT                   = 8;
    public static final int TP_RESULT_PHY_ALREADY_BOUND           = 9;
    public static final int TP_RESULT_PHY_ALREADY_CONNECT         = 10;
    public static final int TP_RESULT_PHY_LOW_HANDLES             = 11;
    public static final int TP_RESULT_PHY_NETDOWN                 = 12;
    public static final int TP_RESULT_PHY_NOBUF                   = 13;
    public static final int TP_RESULT_PHY_NOTCONNECT              = 14;
    public static final int TP_RESULT_PHY_INVALID_HANDLE          = 15;
    public static final int TP_RESULT_PHY_TIMEOUT                 = 16;
    public static final int TP_RESULT_PHY_PROXY_AUTH              = 17;
    public static final int TP_RESULT_PHY_INVALID_PDU             = 18;
	public static final int TP_RESULT_INVALID_PDUVERSION		  = 19;


    /**
     * For 102 to 109, each TP reason minus 27 gives the MCSREASON_* with the same name ending: 102
     * - 27 = 0x4b (MCSREASON_PEER_REQUESTED), and 109 - 27 = 0x52 (MCSREASON_PHY_IOCTL_ERROR). The
     * offset does not hold for 101, which would give 0x4a (MCSREASON_NO_REASON), not
     * MCSREASON_USER_REQUESTED (0x40).
     */
    public static final int TP_REASON_NO_REASON                 =0;
    public static final int TP_REASON_USER_REQUESTED            =101;
    public static final int TP_REASON_PEER_REQUESTED            =102;
    public static final int TP_REASON_TIMEOUT                   =103;
    public static final int TP_REASON_IO_ERROR                  =104;
    public static final int TP_REASON_PROTOCOL_INCORRECT        =105;
    public static final int TP_REASON_PHY_DISCONNECT            =106;
    public static final int TP_REASON_PHY_SEND_ERROR            =107;
    public static final int TP_REASON_PHY_RECV_ERROR            =108;
    public static final int TP_REASON_PHY_IOCTL_ERROR           =109;



    /**
     * JARM codes: 0 for success, errors 1201 to 1232, one above JARM_BASE at each step. For
     * example, JARM_ERROR_CONFERENCE_NOT_FOUND - JARM_BASE is 5. This band does not meet the TP
     * 1100 band.
     */
    public static final int JARM_SUCCESSFUL                   = 0;
    public static final int JARM_BASE                         = 1200;
    public static final int JARM_ERROR_INVALID_PARAMETER      = 1201;
    public static final int JARM_ERROR_INVALID_STATE          = 1202;
    public static final int JARM_ERROR_ENROLL_REFUSED         = 1203;
    public static final int JARM_ERROR_ALLOCATION_FAILURE     = 1204;
    public static final int JARM_ERROR_CONFERENCE_NOT_FOUND   = 1205;
    public static final int JARM_ERROR_SESSION_NOT_FOUND      = 1206;
    public static final int JARM_ERROR_APE_NOT_FOUND          = 1207;
    public static final int JARM_ERROR_ATTACH_USER_REFUSED    = 1208;
    public static final int JARM_ERROR_SEND_DATA_BLOCKED      = 1209;
    public static final int JARM_ERROR_LOAD_TRANSPORT_FAILED  = 1210;
    public static final int JARM_ERROR_NODE_ALREADY_JOINED    = 1211;
    public static final int JARM_ERROR_NODE_NOT_FOUND         = 1212;
    public static final int JARM_ERROR_TOO_MANY_CONFERENCES   = 1213;
    public static final int JARM_ERROR_TOO_MANY_APES          = 1214;
    public static final int JARM_ERROR_ALREADY_CONNECTED      = 1215;
    public static final int JARM_ERROR_CONFERENCE_TERMINATED  = 1216;
    public static final int JARM_ERROR_CONFERENCE_LEFT        = 1217;
    public static final int JARM_ERROR_SESSION_ALREADY_CREATED = 1218;
    public static final int JARM_ERROR_SESSION_CLOSED = 1219;
    public static final int JARM_ERROR_CONFERENCE_ALREADY_JOINED = 1220;
    public static final int JARM_ERROR_TOO_MANY_USERS = 1221;
    public static final int JARM_ERROR_CONFERENCE_ALREADY_CREATED = 1222;
    public static final int JARM_ERROR_TOKEN_NOT_AVAILABLE        = 1223;
    public static final int JARM_ERROR_TOKEN_NOT_POSSESSED       = 1224;
    public static final int JARM_ERROR_UNSPECIFIED_FAILURE       = 1225;
    public static final int JARM_ERROR_USER_REJECTED             = 1226;
    public static final int JARM_ERROR_CONFERENCE_NOT_HOST       = 1227;
    public static final int JARM_ERROR_CONFERENCE_IS_HOST        = 1228;
    public static final int JARM_ERROR_CONFERENCE_CLOSED_BY_USER = 1229;
    public static final int JARM_ERROR_DISCONNECT_CONFIRM = 1230;
    public static final int JARM_ERROR_CONFERENCE_JOIN_TIME_OUT = 1231;
    public static final int JARM_ERROR_SERVER_DISCONNECT_FROM_HOST = 1232;
    /**
     * 0x4000 is 16384. The three header lengths are 16, 21 and 18, so a header picked by one send
     * form is not interchangeable with the others.
     */
    public static final int MCS_MAX_PDU_DATA_SIZE = 0x4000;
    public static final int MCS_SD_HEAD_LENGTH = 16;
    public static final int MCS_SD_HEAD_LENGTH_X = 21;
    public static final int MCS_SD_HEAD_LENGTH_FLV = 18; //flv data header
    /**
     * Upper bounds of 32 and 64; the second is twice the first.
     */
    public static final int MCS_MAX_KD_HEAD_LENGTH = 32;
    public static final int MCS_MAX_KDEX_HEAD_LENGTH = 64;

    /**
     * Actions 0 to 4, then 7. GCC_Resource_Action_Add is 0, so an unset short reads as add.
     */
    public static final short GCC_Resource_Action_Add = 0x0000;
    public static final short GCC_Resource_Action_Remove = 0x0001;
    public static final short GCC_Resource_Action_Modify = 0x0002;
    public static final short GCC_Resource_Action_Append = 0x0003;
    public static final short GCC_Resource_Action_Parameter = 0x0004;
    public static final short GCC_Resource_Action_Mtg_Event = 0x0007;

    /**
     * Role and license bits in a short. Shifted left by 10, the three role bits give the
     * GCC_ENROLL_* role bits below: 0x0001 << 10 is 0x0400, 0x0002 << 10 is 0x0800, and 0x0004 <<
     * 10 is 0x1000.
     */
    public static final short NORMAL_ATTENDEE_FLAG = 0x0001;
    public static final short NORMAL_HOST_FLAG = 0x0002;
    public static final short ALTERNATIVE_HOST_FLAG = 0x0004;
    public static final short NEED_NOLIC_CHECK = 0x0040;
    /**
     * 0x0080 is 128, which fits a short, so the cast leaves the value unchanged. NEED_NOLIC_CHECK
     * and NEED_LIC_CHECK are separate bits, so both can be set in one word.
     */
    public static final short NEED_LIC_CHECK = (short)0x0080;

    /**
     * Bits 10 to 12, above every GCC_ENROLL_* bit declared earlier (highest 0x0100), so OR-ing a
     * role into the enroll options never disturbs the other options.
     */
    public static final int GCC_ENROLL_NORMAL_ATTENDEE_FLAG = 0x0400;
    public static final int GCC_ENROLL_NORMAL_HOST_FLAG = 0x0800;
    public static final int GCC_ENROLL_ALTERNATIVE_HOST_FLAG = 0x1000;

    /**
     * MCS reason codes start at the flag bit 0x0040, so MCSREASON_FLAG and
     * MCSREASON_USER_REQUESTED are the same number. Every value from 0x0040 to 0x0054 has bit
     * 0x0040 set and bit 0x0080 clear, the reverse of the GCC reason band.
     */
    public static final short MCSREASON_FLAG                       = 0x0040;
    public static final short MCSREASON_USER_REQUESTED             = 0x0040;
    public static final short MCSREASON_DOMAIN_DISCONNECTED        = 0x0041;
    public static final short MCSREASON_PROVIDER_INITIATED         = 0x0042;
    public static final short MCSREASON_TOKEN_PURGED               = 0x0043;
    public static final short MCSREASON_CHANNEL_PURGED             = 0x0044;
    public static final short MCSREASON_CHANNEL_DISBAND            = 0x0045;
    public static final short MCSREASON_DOMAIN_NOT_HIERARCHICAL      = 0x0046;
    public static final short MCSREASON_DOMAIN_PARAMS_NOT_ACCEPTABLE = 0x0047;
    public static final short MCSREASON_FLOWCONTROL_REDALARM       = 0x0048;
    public static final short MCSREASON_ERROR_DISCONNECT           = 0x0049;
    public static final short MCSREASON_NO_REASON                  = 0x004a;
    public static final short MCSREASON_PEER_REQUESTED             = 0x004b;
    public static final short MCSREASON_TIMEOUT                    = 0x004c;
    public static final short MCSREASON_IO_ERROR                   = 0x004d;
    public static final short MCSREASON_PROTOCOL_INCORRECT         = 0x004e;
    public static final short MCSREASON_PHY_DISCONNECT             = 0x004f;
    public static final short MCSREASON_PHY_SEND_ERROR             = 0x0050;
    public static final short MCSREASON_PHY_RECV_ERROR             = 0x0051;
    public static final short MCSREASON_PHY_IOCTL_ERROR            = 0x0052;
    public static final short MCSREASON_CLIENT_DISCONNECT_TIMEOUT  = 0x0053;
    public static final short MCSREASON_UNSPECIFIED = 0x0054;

// for ic roster
    public static final int  JARM_ROSTER_OPTION_SHOW_IMPORTANT =         0x0001;
    /**
     * Both zero-valued options name the absence of a bit, 0x0001 or 0x0002. A word of 0 therefore
     * means not important and important roster only, and SHOW_IMPORTANT | NEED_ALL_ROSTER is 3.
     */
    public static final int  JARM_ROSTER_OPTION_SHOW_NOT_IMPORTANT    =  0x0000;
    public static final int  JARM_ROSTER_OPTION_NEED_ALL_ROSTER  =      0x0002;
    public static final int  JARM_ROSTER_OPTION_NEED_IMPORTANT_ROSTER  = 0x0000;
//mcs version control
    public static final short MCS_VERSION_MAJOR = 1;
    /**
     * Compare the major version first and the minor only on a tie: 1.2 is above 1.1 and below 2.0.
     */
    public static final short MCS_VERSION_MINOR = 2;

    /**
     * Privilege bits in the low 16 bits of an int. For example, PRI_ATT_DOC_SAVE |
     * PRI_ATT_DOC_PRINT is 0x0006. PRI_ATT_TELE_PRIVATE (0x8000) is 32768 and positive as an int,
     * but would be negative if narrowed to a short.
     */
    public static final int PRI_ATT_DOC_IMPORT =                      0x00000001;
    public static final int PRI_ATT_DOC_SAVE =                       0x00000002;
    public static final int PRI_ATT_DOC_PRINT =                      0x00000004;
    public static final int PRI_ATT_DOC_ANNOTATE =                   0x00000008;
    public static final int PRI_ATT_DOC_SWITCH =                     0x00000010;
    public static final int PRI_ATT_DOC_ANYDOC=                      0x00000020;
    public static final int PRI_ATT_DOC_THUMB =                      0x00000040;
    public static final int PRI_ATT_ATTENDEELIST  =                  0x00000100;
    public static final int PRI_ATT_REMOTEMASK =                     0x00000200;
    public static final int PRI_ATT_RECORD  =                        0x00000400;
    public static final int PRI_ATT_CHAT_PRIVATE =                   0x00000800;
    public static final int PRI_ATT_CHAT_ALL =                       0x00001000;
    public static final int PRI_ATT_CHAT_HOST  =                     0x00002000;
    public static final int PRI_ATT_CHAT_PRESENTER =                 0x00004000;
    public static final int PRI_ATT_TELE_PRIVATE =                   (int)0x00008000;


    /**
     * Certificate formats 0 to 5 form a plain enumeration. GCC_CERT_FORMAT_PEM is 0, so an unset
     * int reads as PEM.
     */
    public static final int GCC_CERT_FORMAT_PEM          =              0;
    public static final int GCC_CERT_FORMAT_DER            =            1;
    public static final int GCC_CERT_FORMAT_PKCS12            =         2;
    public static final int GCC_CERT_FORMAT_CAPI           =            3;
	public static final int GCC_CERT_FORMAT_PASSWD         =            4;
	public static final int GCC_CERT_FORMAT_E2E_ENCRYPT    =            5;

    /**
     * An MD5 digest is 16 bytes, so this is the size of a buffer that holds one.
     */
    public static final int MD5_DIGEST_LENGTH =    16;
    /**
     * GCC_MAX_HOST_KEY_LEN is 256, the same number as several name limits above but a separate
     * constant.
     */
    public static final int GCC_MAX_HOST_KEY_LEN =         256;

    /**
     * Timer types 0 and 1, stored as bytes. The selector that sets the type is 20, the same number
     * as GCC_Config_Type_Set_Conference_TimerType.
     */
    public static final byte MCS_TIMERTYPE_THREAD = 0;
    public static final byte MCS_TIMERTYPE_SWINGTIMER = 1;
    public static final short MCS_Config_Type_Set_Conference_TimerType            = 20;

    /**
     * Two RTT calculation types, 0 and 1. An int left at its default reads as
     * GCC_RTT_CALC_TYPE_P2P.
     */
    public static final int GCC_RTT_CALC_TYPE_P2P = 0;
    public static final int GCC_RTT_CALC_TYPE_CONF = 1;

    /**
     * More resource ids. As with the ids above, compare run-time strings against these with
     * equals.
     */
    public static final String TIME_TICK_COUNT_RSC_ID = "time_tick_count";
    public static final String RTT_CALC_TYPE_RSC_ID = "rtt_calc_type";
    public static final String PRIORITY_RSC_ID = "priority";
}
