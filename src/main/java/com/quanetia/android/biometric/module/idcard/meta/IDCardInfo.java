/*
 * Turns one raw identity-card record from the reader into text fields plus photo and fingerprint
 * bytes. unPacket or unPacketExt reads a big-endian length header and copies each section out of
 * the buffer. It hands the text section to decodeIdCardBaseInfo, which cuts it at fixed character
 * offsets and formats sex, nation, birth date and validity period. cardType decides which optional
 * fields are decoded, so setCardType must be called before unpacking; the getters then expose the
 * result.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import java.io.UnsupportedEncodingException;

public class IDCardInfo {
    private final static String BOY_CODE = "1";
    /**
     * Indexed by the numeric nation code: index 0 is empty and 1 through 56 hold names, so code
     * "01" parses to 1 and yields 汉.
     */
    private final static String[] NATION_ARRAY = {"", "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家",
        "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗",
        "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙",
        "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    private String name;
    private String sex;
    private String address;
    private String id;
    private String nation;
    private String birth;
    private String depart;
    private String validityTime;
    private String passNum;
    private int visaTimes;
    private String licType;
    private byte[] photo;
    private byte[] fpdata;
    private byte[] content;
    private int contentLength;
    private int photolength;
    private int fplength;
    /**
     * Read during decoding: 1 also decodes nation, 3 decodes pass number and visa count and fixes
     * licType to J, and every value other than 3 takes licType from character 124.
     */
    private int cardType = 1;       //卡类型

    public String getAddress() {
        return address;
    }

    public String getBirth() {
        return birth;
    }

    public byte[] getContent() {
        return content;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getDepart() {
        return depart;
    }

    public byte[] getFpdata() {
        return fpdata;
    }

    public int getFplength() {
        return fplength;
    }

    public String getId() {
        return id;
    }

    public String getLicType() {
        return licType;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public String getPassNum() {
        return passNum;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public int getPhotolength() {
        return photolength;
    }

    public String getSex() {
        return sex;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public int getVisaTimes() {
        return visaTimes;
    }

    private void decodeIdCardBaseInfo(byte[] buffer) throws UnsupportedEncodingException {
        // The text is UTF-16LE, so each character below spans two bytes of content.
        String tmp = new String(buffer, "UTF-16LE");

        // Re-encodes as UTF-8 and decodes with the platform default charset; the offsets below
        // count characters of this string. Outside cardType 3 decoding reads up to character 124,
        // so content under 250 bytes makes substring throw StringIndexOutOfBoundsException out to
        // the unPacket caller.
        tmp = new String(tmp.getBytes("UTF-8"));
        // Layout by character: name 0-15, sex 15, nation 16-18, birth 18-26, address 26-61, id
        // 61-79, depart 79-94, validity 94-110.
        setName(tmp.substring(0, 15));
        setSex(getSex(tmp.substring(15, 16)));
        if( 1==cardType ) {
            setNation(getNation(tmp.substring(16, 18)));
        }
        setBirth(getBirthDay(tmp.substring(18, 26)));
        setAddress(tmp.substring(26, 61));
        setId(tmp.substring(61, 79).trim());
        setDepart(tmp.substring(79, 94).trim());
        setValidityTime(getValidityTime(tmp.substring(94, 110)));
        if(3==cardType){
            // For cardType 3, characters 110-121 hold the pass number and a two-digit visa count.
            setPassNum(tmp.substring(110, 119).trim());
            setVisaTimes(tmp.substring(119, 121));
            setLicType("J");
        }
        else{
            setLicType(tmp.substring(124, 125));
        }
    }

    private String getBirthDay(String tmp) {
        // Expects yyyyMMdd digits; for example "19900102" becomes 1990年01月02日.
        return tmp.substring(0, 4) + "年" + tmp.substring(4, 6) + "月" + tmp.substring(6, 8) + "日";
    }

    private String getNation(String nationCodeString) {
        //设置民族
        String tmp = nationCodeString.trim();
        if(tmp.length() <= 0)
            return "";

        // A non-numeric code throws NumberFormatException. Codes 98, 97, 59 and 95 are checked
        // first, then 1 to 56 index NATION_ARRAY, and anything else gives an empty string.
        int nationCode = Integer.parseInt(tmp);
        if(nationCode == 98)
            return "外籍人士";
        else if(nationCode == 97)
            return "其他";
        else if(nationCode == 59)
            return "穿青人族";
        else if(nationCode == 95)
            return "摩梭人";
        else if(0 <nationCode && nationCode < NATION_ARRAY.length)
            return NATION_ARRAY[nationCode];
        else
            return "";
    }

    private String getSex(String tmp) {
        // Only the exact code "1" maps to 男; blanks and every other code map to 女.
        if(tmp.equals(BOY_CODE)) {
            return "男";
        }
        return "女";
    }

    private String getValidityTime(String tmp) {
        // Expects two 8-digit dates; for example "2010010120200101" gives 2010.01.01-2020.01.01.
        // If 长期 appears anywhere, only the start date is kept and the end reads 长期.
        if( tmp.indexOf("长期") != -1 ) {
            return tmp.substring(0, 4) + "." + tmp.substring(4, 6)
                    + "." + tmp.substring(6, 8) + "-" + "长期";
        }
        else {
            return tmp.substring(0, 4) + "." + tmp.substring(4, 6)
                    + "." + tmp.substring(6, 8) + "-" + tmp.substring(8, 12)
                    + "." + tmp.substring(12, 14) + "." + tmp.substring(14, 16);
        }
    }

    /**
     * True for the CJK ideograph blocks and also for CJK symbols, half- and full-width forms and
     * general punctuation, so punctuation counts as Chinese here.
     */
    private static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
            return true;
        } else if (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
            return true;
        } else if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        } else if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {
            return true;
        } else if (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) {
            return true;
        } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        } else if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    private void setAddress(String tmp) {
        int i = 0;
        // Cuts the text at the first zero byte of its platform-default encoding, keeping only what
        // precedes a NUL pad. If there is no zero byte, or the very first byte is zero, trim runs
        // instead, which also strips NUL because it sorts below a space.
        byte[] buffer = tmp.getBytes();
        for (i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0) {
                break;
            }
        }

        if (0 < i && i < buffer.length) {
            address = new String(buffer, 0, i);
        }
        else {
            address = tmp.trim();
        }
    }

    private void setBirth(String birth) {
        this.birth = birth;
    }

    private void setDepart(String tmp) {
        int i = 0;
        byte[] buffer = tmp.getBytes();
        for (i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0) {
                break;
            }
        }

        if (0 < i && i < buffer.length) {
            depart = new String(buffer, 0, i);
        }
        else {
            depart = tmp.trim();
        }
    }

    private void setId(String tmp) {
        id = tmp;
    }

    private void setLicType(String licType) {
        this.licType = licType;
    }

    private void setName(String tmp) {
        int i = 0;
        // Applies the same cut-at-first-zero-byte rule as the address to the 15-character name
        // field.
        byte[] buffer = tmp.getBytes();
        for (i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0) {
                break;
            }
        }

        if (0 < i && i < buffer.length) {
            name = new String(buffer, 0, i);
        }
        else {
            name = tmp.trim();
        }
    }

    private void setNation(String tmp) {
        nation = tmp;	
    }

    private void setPassNum(String tmp) {
        int i = 0;
        byte[] buffer = tmp.getBytes();
        for (i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0) {
                break;
            }
        }

        if (0 < i && i < buffer.length) {
            passNum = new String(buffer, 0, i);
        }
        else {
            passNum = tmp.trim();
        }
    }

    private void setSex(String tmp) {
        sex = tmp;
    }

    private void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }

    private void setVisaTimes(String tmp) {
        // A blank value gives 0; otherwise it is parsed as decimal, so "05" gives 5 and non-digits
        // throw NumberFormatException.
        tmp = tmp.trim();
        if (tmp.length() <= 0) {
            visaTimes = 0;
        }
        else {
            visaTimes = Integer.parseInt(tmp);
        }
    }

    public void setCardType(int cardType){
        this.cardType = cardType;
    }

    public void unPacket(byte[] buffer, int len) {
        // Lengths are reset first so a rejected buffer reports zero sizes. content, photo and the
        // decoded text are not cleared and keep any earlier values.
        contentLength = 0;
        photolength = 0;
        fplength = 0;

        // Needs the 4-byte header: content length then photo length, each a big-endian 16-bit
        // value.
        if( len < 4 || null==buffer || buffer.length < 4 )
            return;

        // The 0xff00 mask undoes sign extension; for example buffer[0]=(byte)0x81 gives 0x8100
        // rather than a negative value.
        contentLength  = buffer[0] << 8 & 0xff00;
        contentLength += buffer[1] & 0xff;

        photolength  = buffer[2] << 8 & 0xff00;
        photolength += buffer[3] & 0xff;

        // Rejects lengths that exceed len or run past the array end. Content starts right after
        // the header and the photo follows it directly.
        if( (contentLength+photolength)>len || (4+contentLength+photolength)>buffer.length ){
            contentLength = 0;
            photolength = 0;
            return;
        }

        //content
        if( contentLength>0 ){
            content = new byte[contentLength];
            System.arraycopy(buffer, 4, content, 0, contentLength);

            try {
                // Only an unsupported charset is caught here; other exceptions from decoding reach
                // the caller.
                decodeIdCardBaseInfo(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //photo
        if( photolength>0 ){
            photo = new byte[photolength];
            System.arraycopy(buffer, 4+contentLength, photo, 0, photolength);
        }
    }

    public void unPacketExt(byte[] buffer, int len) {
        contentLength = 0;
        photolength = 0;
        fplength = 0;

        // Same scheme as unPacket, but with a 6-byte header that adds a fingerprint length; the
        // fingerprint section follows the photo.
        if( len < 6 || null==buffer || buffer.length < 6 )
            return;

        contentLength  = buffer[0] << 8 & 0xff00;
        contentLength += buffer[1] & 0xff;

        photolength  = buffer[2] << 8 & 0xff00;
        photolength += buffer[3] & 0xff;

        fplength  = buffer[4] << 8 & 0xff00;
        fplength += buffer[5] & 0xff;

        // All three sections must fit within len and within the array after the 6-byte header, or
        // every length is zeroed.
        if( (contentLength+photolength+fplength)>len || (6+contentLength+photolength+fplength)>buffer.length ){
            contentLength = 0;
            photolength = 0;
            fplength = 0;
            return;
        }

        //content
        if( contentLength>0 ){
            content = new byte[contentLength];
            System.arraycopy(buffer, 6, content, 0, contentLength);

            try {
                decodeIdCardBaseInfo(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //photo
        if( photolength>0 ){
            photo = new byte[photolength];
            System.arraycopy(buffer, 6+contentLength, photo, 0, photolength);
        }

        //fp data
        if( fplength>0 ){
            fpdata = new byte[fplength];
            System.arraycopy(buffer, 6+contentLength+photolength, fpdata, 0, fplength);
        }
    }
}
