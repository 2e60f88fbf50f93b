/*
 * Parses the packet a card reader returns over USB: a big-endian header of 16-bit lengths,
 * followed by text content, a photo and, in the extended form, fingerprint data. CheckType and
 * CheckTypeEx only classify a packet by the type character in its text and build no object.
 * unPacket and unPacketExt fill an instance: they slice the buffer, keep the raw photo and
 * fingerprint bytes, and pass the text to decodeIdCardBaseInfo. That method cuts fixed-width
 * fields and formats them through the private setters and helpers. The public getters expose the
 * results, so one of the unPacket methods must run first or they return null and zero.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import java.io.UnsupportedEncodingException;

/**
 * One instance holds the fields of the most recently unpacked packet; every unPacket or
 * unPacketExt call writes into the same fields instead of creating a new object.
 */
public class IDPRPCardInfo {

  /**
   * getSex compares the trimmed sex character with this value: "1" gives 男, and any other value,
   * including a blank, gives 女.
   */
  private static final String BOY_CODE = "1";
  /**
   * Holds the formatted form built by getBirthDay, for example "1990年01月01日", not the raw eight
   * digits.
   */
  private String birth; // 出生日期
  private String cnName; // 中文名
  /**
   * Written only when the header's content length is above zero; it is a fresh copy of that slice
   * of the USB buffer.
   */
  private byte[] content; // 内容数据buffer
  /**
   * Reset to 0 at the start of each unPacket call, and set back to 0 when the header lengths add
   * up to more than the available data.
   */
  private int contentLength; // 内容数据长度
  private String country; // 国籍
  /**
   * The three characters at offsets 76 to 79 of the decoded text, trimmed; country is derived from
   * this value.
   */
  private String countryCode; // 国籍代码
  private String deptCode; // 发证机关代码4位
  private String enName; // 英文名
  /**
   * Filled only by unPacketExt, because only the six-byte header carries a fingerprint length.
   */
  private byte[] fpdata; // 指纹数据
  /**
   * unPacket always leaves this at 0, since its four-byte header has no fingerprint length.
   */
  private int fplength; // 指纹数据长度
  private String id; // 证件号
  private String licType; // 证件版本类型
  private String licVer; // 证件版本号
  /**
   * The raw photo bytes, copied out of the packet without being decoded.
   */
  private byte[] photo; // 照片buffer
  private int photolength; // 照片长度
  private String sex; // 性别
  /**
   * Holds the formatted range built by getValidityTime, for example "2015.01.01-2035.01.01" or
   * "2015.01.01-长期".
   */
  private String validityTime; // 有效期限

  /**
   * 用来检查buf内部的数据是否符合USB口返回的二代证数据包格式
   *
   * @param buf         要检测的buf
   * @param usbdatalen  buf有效数据长度
   * @return 如果buf内部的数据是USB口返回的二代证数据包格式<br/>
   * <li>-1:数据长度异常</li>
   * <li>-2:数据格式不符合标准</li>
   * <li>-3:编码解析错误</li>
   * <li>1:二代证</li>
   * <li>2:外国人永久居式证(I卡)</li>
   * <li>3:港澳台居住证(J卡)</li>
   */
  public static int CheckType(byte[] buf, int usbdatalen) {
    // The four header bytes must exist in both the declared length and the array before any length
    // can be read; a null buf throws NullPointerException here.
    if (usbdatalen < 4 || buf.length < 4) {
      return -1;
    }

    // Each length is two bytes, high byte first. The masks undo sign extension, for example 0x80
    // 0x10: (-128 << 8) & 0xFF00 = 0x8000, plus 0x10 = 32784. Without the masks a high byte of
    // 0x80 would make the length negative.
    int contentLen = ((buf[0] << 8) & 0xFF00) + (buf[1] & 0xFF);
    int photoLen = ((buf[2] << 8) & 0xFF00) + (buf[3] & 0xFF);

    // The header plus every section must fit inside the smaller of the declared length and the
    // real array length; extra trailing bytes are allowed. Example: content 256 and photo 1024
    // need 4 + 256 + 1024 = 1284 bytes. Each length is at most 65535, so the sum cannot overflow
    // an int.
    if (4 + contentLen + photoLen > Math.min(usbdatalen, buf.length)) {
      return -2;
    }

    // A packet with no text content cannot be classified and falls to the -3 at the end.
    if (contentLen > 0) {
      byte[] content = new byte[contentLen];
      System.arraycopy(buf, 4, content, 0, contentLen);
      try {
        // The content is UTF-16LE, so every two bytes become one character, low byte first; all
        // offsets below count characters, not bytes.
        String text = new String(content, "UTF-16LE");
        // Re-encodes as UTF-8 and decodes with the platform default charset; when that default is
        // UTF-8, as on Android, the result equals text.
        String utf8Text = new String(text.getBytes("UTF-8"));
        // Character 124 is the same type character that decodeIdCardBaseInfo stores in licType.
        // The content must hold at least 125 characters (250 bytes); a shorter one makes substring
        // throw StringIndexOutOfBoundsException, which escapes this method because only
        // UnsupportedEncodingException is caught.
        String licType = utf8Text.substring(124, 125);
        // "I" gives 2 and "J" gives 3; the comparison is case-sensitive, so "i" does not match.
        if (licType.equals("I")) {
          return 2;
        } else if (licType.equals("J")) {
          return 3;
        } else {
          String birCode = utf8Text.substring(16, 18);
          birCode.trim();
          if (birCode.isEmpty()) {
            String deptCode = utf8Text.substring(61, 67).trim();
            if (deptCode.equals("810000") || deptCode.equals("820000") || deptCode.equals("830000")) {
              return 3;
            }
          }
          return 1;
        }
      } catch (UnsupportedEncodingException e) {
        // The same -3 is returned for an empty content section, so callers cannot tell an encoding
        // failure from a packet without text.
        e.printStackTrace();
        return -3;
      }
    }
    // Reached only when contentLen is 0, because every path inside the content branch returns.
    return -3;
  }

  /**
   * 用来检查buf内部的数据是否符合USB口返回的二代证数据包格式
   *
   * @param buf        要检测的buf
   * @param usbdatalen buf有效数据长度
   * @return 如果buf内部的数据是USB口返回的二代证数据包格式<br/>
   * <li>-1:数据长度异常</li>
   * <li>-2:数据格式不符合标准</li>
   * <li>-3:编码解析错误</li>
   * <li>1:二代证</li>
   * <li>2:外国人永久居式证(I卡)</li>
   * <li>3:港澳台居住证(J卡)</li>
   */
  public static int CheckTypeEx(byte[] buf, int usbdatalen) {
    // The extended header has six bytes: content, photo and fingerprint lengths, two bytes each.
    if (usbdatalen < 6 || buf.length < 6) {
      return -1;
    }

    int contentLen = ((buf[0] << 8) & 0xFF00) + (buf[1] & 0xFF);
    int photoLen = ((buf[2] << 8) & 0xFF00) + (buf[3] & 0xFF);
    // The fingerprint length uses the same big-endian, masked decoding, for example 0x04 0x00
    // gives 1024.
    int fpLen = ((buf[4] << 8) & 0xFF00) + (buf[5] & 0xFF);

    // Example: content 256, photo 1024 and fingerprint 1024 need 6 + 256 + 1024 + 1024 = 2310
    // bytes, or -2 is returned.
    if (6 + contentLen + photoLen + fpLen > Math.min(usbdatalen, buf.length)) {
      return -2;
    }

    if (contentLen > 0) {
      byte[] content = new byte[contentLen];
      // Content starts at offset 6 here, after the longer header, instead of 4.
      System.arraycopy(buf, 6, content, 0, contentLen);
      try {
        String text = new String(content, "UTF-16LE");
        String utf8Text = new String(text.getBytes("UTF-8"));
        // Reads the same character 124 as CheckType, so it has the same 125-character requirement.
        String licType = utf8Text.substring(124, 125);
        if (licType.equals("I")) {
          return 2;
        }

        if (licType.equals("J")) {
          return 3;
        }

        // Any type character other than "I" or "J", including a blank, is reported as 1.
        return 1;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return -3;
      }
    }

    // As in CheckType, an empty content section yields -3.
    return -3;
  }

  /**
   * Cuts the decoded text into fixed-width character fields: 0–60 English name, 60 sex, 61–76
   * number, 76–79 country code, 79–94 Chinese name, 94–110 validity, 110–118 birth, 118–120
   * version, 120–124 department code, 124 type. That makes 125 characters, so the content needs at
   * least 250 bytes. UTF-16LE and UTF-8 are charsets every Java platform supports, and the
   * exception could only come from the first two lines, before any field is set.
   */
  private void decodeIdCardBaseInfo(byte[] buffer) throws UnsupportedEncodingException {
    String text = new String(buffer, "UTF-16LE");
    // The same round trip as in CheckType; the offsets assume it keeps one character per UTF-16
    // unit.
    String utf8_Text = new String(text.getBytes("UTF-8"));
    // 赋值原始数据包
    setEnName(utf8_Text.substring(0, 60));
    // Trimming first lets a space-padded "1 " still match BOY_CODE.
    setSex(getSex(utf8_Text.substring(60, 61).trim()));
    // The number field is 15 characters; setId cuts it at the first zero byte or trims it.
    setId(utf8_Text.substring(61, 76));
    // countryCode must be assigned and trimmed before the lookup, which matches whole strings; a
    // two-letter code padded to three characters, such as "CN ", becomes "CN".
    countryCode = utf8_Text.substring(76, 79).trim();
    setCountryByCountryCode(countryCode);
    // The Chinese name field is 15 characters, cleaned the same way as the number.
    setCnName(utf8_Text.substring(79, 94));
    // The validity field is 16 characters, two eight-digit dates or a start date followed by 长期.
    setValidityTime(getValidityTime(utf8_Text.substring(94, 110)));
    // Eight digits, year, month and day.
    setBirth(getBirthDay(utf8_Text.substring(110, 118)));
    // licVer, deptCode and licType are stored as cut, without trimming or cleaning.
    setLicVer(utf8_Text.substring(118, 120));
    setDeptCode(utf8_Text.substring(120, 124));
    setLicType(utf8_Text.substring(124, 125));
  }

  /**
   * Inserts the date units after fixed digit positions, for example "19900101" becomes
   * "1990年01月01日". The input needs at least eight characters; it is not checked for digits.
   */
  private String getBirthDay(String birth) {
    StringBuilder birthString = new StringBuilder();
    birthString.append(birth.substring(0, 4));
    birthString.append("年");
    birthString.append(birth.substring(4, 6));
    birthString.append("月");
    birthString.append(birth.substring(6, 8));
    birthString.append("日");
    return birthString.toString();
  }

  /**
   * Returns the internal array itself, not a copy.
   */
  private byte[] getContent() {
    return content;
  }

  private int getContentLength() {
    return contentLength;

  }

  /**
   * Any code other than BOY_CODE, including an empty string, returns 女.
   */
  private String getSex(String sexCode) {
    if (sexCode.equals(BOY_CODE)) {
      return "男";
    } else {
      return "女";
    }
  }

  /**
   * Reformats a 16-character validity field. "2015010120350101" becomes "2015.01.01-2035.01.01".
   * When 长期 appears anywhere, only the start date is used, so "20150101长期" becomes
   * "2015.01.01-长期".
   */
  private String getValidityTime(String validityTime) {
    StringBuilder validityTimeString = new StringBuilder();
    // The 长期 branch reads only the first eight characters, so the end-date positions 8 to 16 are
    // never sliced in that case.
    if (validityTime.indexOf("长期") != -1) {
      validityTimeString.append(validityTime.substring(0, 4));
      validityTimeString.append(".");
      validityTimeString.append(validityTime.substring(4, 6));
      validityTimeString.append(".");
      validityTimeString.append(validityTime.substring(6, 8));
      validityTimeString.append("-");
      validityTimeString.append("长期");
    } else {
      // This branch needs all 16 characters; a shorter value throws
      // StringIndexOutOfBoundsException.
      validityTimeString.append(validityTime.substring(0, 4));
      validityTimeString.append(".");
      validityTimeString.append(validityTime.substring(4, 6));
      validityTimeString.append(".");
      validityTimeString.append(validityTime.substring(6, 8));
      validityTimeString.append("-");
      validityTimeString.append(validityTime.substring(8, 12));
      validityTimeString.append(".");
      validityTimeString.append(validityTime.substring(12, 14));
      validityTimeString.append(".");
      validityTimeString.append(validityTime.substring(14, 16));
    }
    return validityTimeString.toString();
  }

  private void setBirth(String birth) {
    this.birth = birth;
  }

  /**
   * Cuts the name at the first zero byte, otherwise trims it. With a UTF-8 default charset, "张三"
   * followed by NUL characters gives a zero at byte 6 (two three-byte characters), so the result
   * is new String(buf, 0, 6) = "张三".
   */
  private void setCnName(String cnName) {
    // getBytes uses the platform default charset, and the bytes are decoded back with the same
    // charset.
    byte[] buf = cnName.getBytes();
    int iLens = buf.length;
    for (int i = 0; i < iLens; i++) {
      if (buf[i] == 0) {
        iLens = i;
        break;
      }
    }

    // A zero at byte 0 gives iLens 0, and no zero byte leaves iLens equal to buf.length; both fall
    // to trim, which also strips leading and trailing NULs because they are below U+0020.
    if (iLens > 0 && iLens < buf.length) {
      cnName = new String(buf, 0, iLens);

    } else {
      cnName = cnName.trim();
    }
    this.cnName = cnName;
  }

  private void setCountry(String country) {
    this.country = country;
  }

  /**
   * Matches the trimmed code against a two-letter, a three-letter or a three-digit form per entry,
   * for example "CN", "CHN" or "156". The chain stops at the first match, and any code not listed,
   * including an empty one, falls to the final else.
   */
  private void setCountryByCountryCode(String countryCode) {
    if (countryCode.equals("AF") || countryCode.equals("AFG") || countryCode.equals("004")) {
      setCountry("阿富汗");
    } else if (countryCode.equals("AL") || countryCode.equals("ALB") || countryCode.equals("008")) {
      setCountry("阿尔巴尼亚");
    } else if (countryCode.equals("DZ") || countryCode.equals("DZA") || countryCode.equals("012")) {
      setCountry("阿尔及利亚");
    } else if (countryCode.equals("AS") || countryCode.equals("ASM") || countryCode.equals("016")) {
      setCountry("美属萨摩亚");
    } else if (countryCode.equals("AD") || countryCode.equals("AND") || countryCode.equals("020")) {
      setCountry("安道尔");
    } else if (countryCode.equals("AO") || countryCode.equals("AGO") || countryCode.equals("024")) {
      setCountry("安哥拉");
    } else if (countryCode.equals("AI") || countryCode.equals("AIA") || countryCode.equals("660")) {
      setCountry("安圭拉");
    } else if (countryCode.equals("AQ") || countryCode.equals("ATA") || countryCode.equals("010")) {
      setCountry("南极洲");
    } else if (countryCode.equals("AG") || countryCode.equals("ATG") || countryCode.equals("028")) {
      setCountry("安提瓜和巴布达");
    } else if (countryCode.equals("AR") || countryCode.equals("ARG") || countryCode.equals("032")) {
      setCountry("阿根廷");
    } else if (countryCode.equals("AM") || countryCode.equals("ARM") || countryCode.equals("051")) {
      setCountry("亚美尼亚");
    } else if (countryCode.equals("AW") || countryCode.equals("ABW") || countryCode.equals("533")) {
      setCountry("阿鲁巴");
    } else if (countryCode.equals("AU") || countryCode.equals("AUS") || countryCode.equals("036")) {
      setCountry("澳大利亚");
    } else if (countryCode.equals("AT") || countryCode.equals("AUT") || countryCode.equals("040")) {
      setCountry("奥地利");
    } else if (countryCode.equals("AZ") || countryCode.equals("AZE") || countryCode.equals("031")) {
      setCountry("阿塞拜疆");
    } else if (countryCode.equals("BS") || countryCode.equals("BHS") || countryCode.equals("044")) {
      setCountry("巴哈马");
    } else if (countryCode.equals("BH") || countryCode.equals("BHR") || countryCode.equals("048")) {
      setCountry("巴林");
    } else if (countryCode.equals("BD") || countryCode.equals("BGD") || countryCode.equals("050")) {
      setCountry("孟加拉国");
    } else if (countryCode.equals("BB") || countryCode.equals("BRB") || countryCode.equals("052")) {
      setCountry("巴巴多斯");
    } else if (countryCode.equals("BY") || countryCode.equals("BLR") || countryCode.equals("112")) {
      setCountry("白俄罗斯");
    } else if (countryCode.equals("BE") || countryCode.equals("BEL") || countryCode.equals("056")) {
      setCountry("比利时");
    } else if (countryCode.equals("BZ") || countryCode.equals("BLZ") || countryCode.equals("084")) {
      setCountry("伯利兹");
    } else if (countryCode.equals("BJ") || countryCode.equals("BEN") || countryCode.equals("204")) {
      setCountry("贝宁");
    } else if (countryCode.equals("BM") || countryCode.equals("BMU") || countryCode.equals("060")) {
      setCountry("百慕大");
    } else if (countryCode.equals("BT") || countryCode.equals("BTN") || countryCode.equals("064")) {
      setCountry("不丹");
    } else if (countryCode.equals("BO") || countryCode.equals("BOL") || countryCode.equals("068")) {
      setCountry("玻利维亚");
    } else if (countryCode.equals("BA") || countryCode.equals("BIH") || countryCode.equals("070")) {
      setCountry("波黑");
    } else if (countryCode.equals("BW") || countryCode.equals("BWA") || countryCode.equals("072")) {
      setCountry("博茨瓦纳");
    } else if (countryCode.equals("BV") || countryCode.equals("BVT") || countryCode.equals("074")) {
      setCountry("布维岛");
    } else if (countryCode.equals("BR") || countryCode.equals("BRA") || countryCode.equals("076")) {
      setCountry("巴西");
    } else if (countryCode.equals("IO") || countryCode.equals("IOT") || countryCode.equals("086")) {
      setCountry("英属印度洋领土");
    } else if (countryCode.equals("BN") || countryCode.equals("BRN") || countryCode.equals("096")) {
      setCountry("文莱");
    } else if (countryCode.equals("BG") || countryCode.equals("BGR") || countryCode.equals("100")) {
      setCountry("保加利亚");
    } else if (countryCode.equals("BF") || countryCode.equals("BFA") || countryCode.equals("854")) {
      setCountry("布基纳法索");
    } else if (countryCode.equals("BI") || countryCode.equals("BDI") || countryCode.equals("108")) {
      setCountry("布隆迪");
    } else if (countryCode.equals("KH") || countryCode.equals("KHM") || countryCode.equals("116")) {
      setCountry("柬埔寨");
    } else if (countryCode.equals("CM") || countryCode.equals("CMR") || countryCode.equals("120")) {
      setCountry("喀麦隆");
    } else if (countryCode.equals("CA") || countryCode.equals("CAN") || countryCode.equals("124")) {
      setCountry("加拿大");
    } else if (countryCode.equals("CV") || countryCode.equals("CPV") || countryCode.equals("132")) {
      setCountry("佛得角");
    } else if (countryCode.equals("KY") || countryCode.equals("CYM") || countryCode.equals("136")) {
      setCountry("开曼群岛");
    } else if (countryCode.equals("CF") || countryCode.equals("CAF") || countryCode.equals("140")) {
      setCountry("中非");
    } else if (countryCode.equals("TD") || countryCode.equals("TCD") || countryCode.equals("148")) {
      setCountry("乍得");
    } else if (countryCode.equals("CL") || countryCode.equals("CHL") || countryCode.equals("152")) {
      setCountry("智利");
    } else if (countryCode.equals("CN") || countryCode.equals("CHN") || countryCode.equals("156")) {
      // Hong Kong, Macao and Taiwan codes are the next three entries, each with its own name, so
      // they never map to this value.
      setCountry("中国");
    } else if (countryCode.equals("HK") || countryCode.equals("HKG") || countryCode.equals("344")) {
      setCountry("香港");
    } else if (countryCode.equals("MO") || countryCode.equals("MAC") || countryCode.equals("446")) {
      setCountry("澳门");
    } else if (countryCode.equals("TW") || countryCode.equals("TWN") || countryCode.equals("158")) {
      setCountry("台湾");
    } else if (countryCode.equals("CX") || countryCode.equals("CXR") || countryCode.equals("162")) {
      setCountry("圣诞岛");
    } else if (countryCode.equals("CC") || countryCode.equals("CCK") || countryCode.equals("166")) {
      setCountry("科科斯(基林)群岛");
    } else if (countryCode.equals("CO") || countryCode.equals("COL") || countryCode.equals("170")) {
      setCountry("哥伦比亚");
    } else if (countryCode.equals("KM") || countryCode.equals("COM") || countryCode.equals("174")) {
      setCountry("科摩罗");
    } else if (countryCode.equals("CG") || countryCode.equals("COG") || countryCode.equals("178")) {
      setCountry("刚果（布）");
    } else if (countryCode.equals("CD") || countryCode.equals("COD") || countryCode.equals("180")) {
      setCountry("刚果（金）");
    } else if (countryCode.equals("CK") || countryCode.equals("COK") || countryCode.equals("184")) {
      setCountry("库克群岛");
    } else if (countryCode.equals("CR") || countryCode.equals("CRI") || countryCode.equals("188")) {
      setCountry("哥斯达黎加");
    } else if (countryCode.equals("CI") || countryCode.equals("CIV") || countryCode.equals("384")) {
      setCountry("科特迪瓦");
    } else if (countryCode.equals("HR") || countryCode.equals("HRV") || countryCode.equals("191")) {
      setCountry("克罗地亚");
    } else if (countryCode.equals("CU") || countryCode.equals("CUB") || countryCode.equals("192")) {
      setCountry("古巴");
    } else if (countryCode.equals("CY") || countryCode.equals("CYP") || countryCode.equals("196")) {
      setCountry("塞浦路斯");
    } else if (countryCode.equals("CZ") || countryCode.equals("CZE") || countryCode.equals("203")) {
      setCountry("捷克");
    } else if (countryCode.equals("DK") || countryCode.equals("DNK") || countryCode.equals("208")) {
      setCountry("丹麦");
    } else if (countryCode.equals("DJ") || countryCode.equals("DJI") || countryCode.equals("262")) {
      setCountry("吉布提");
    } else if (countryCode.equals("DM") || countryCode.equals("DMA") || countryCode.equals("212")) {
      setCountry("多米尼克");
    } else if (countryCode.equals("DO") || countryCode.equals("DOM") || countryCode.equals("214")) {
      setCountry("多米尼加共和国");
    } else if (countryCode.equals("TP") || countryCode.equals("TMP") || countryCode.equals("626")) {
      setCountry("东帝汶");
    } else if (countryCode.equals("EC") || countryCode.equals("ECU") || countryCode.equals("218")) {
      setCountry("厄瓜多尔");
    } else if (countryCode.equals("EG") || countryCode.equals("EGY") || countryCode.equals("818")) {
      setCountry("埃及");
    } else if (countryCode.equals("SV") || countryCode.equals("SLV") || countryCode.equals("222")) {
      setCountry("萨尔瓦多");
    } else if (countryCode.equals("GQ") || countryCode.equals("GNQ") || countryCode.equals("226")) {
      setCountry("赤道几内亚");
    } else if (countryCode.equals("ER") || countryCode.equals("ERI") || countryCode.equals("232")) {
      setCountry("厄立特里亚");
    } else if (countryCode.equals("EE") || countryCode.equals("EST") || countryCode.equals("233")) {
      setCountry("爱沙尼亚");
    } else if (countryCode.equals("ET") || countryCode.equals("ETH") || countryCode.equals("231")) {
      setCountry("埃塞俄比亚");
    } else if (countryCode.equals("FK") || countryCode.equals("FLK") || countryCode.equals("238")) {
      setCountry("福克兰群岛(马尔维纳斯)");
    } else if (countryCode.equals("FO") || countryCode.equals("FRO") || countryCode.equals("234")) {
      setCountry("法罗群岛");
    } else if (countryCode.equals("FJ") || countryCode.equals("FJI") || countryCode.equals("242")) {
      setCountry("斐济");
    } else if (countryCode.equals("FI") || countryCode.equals("FIN") || countryCode.equals("246")) {
      setCountry("芬兰");
    } else if (countryCode.equals("FR") || countryCode.equals("FRA") || countryCode.equals("250")) {
      setCountry("法国");
    } else if (countryCode.equals("GF") || countryCode.equals("GUF") || countryCode.equals("254")) {
      setCountry("法属圭亚那");
    } else if (countryCode.equals("PF") || countryCode.equals("PYF") || countryCode.equals("258")) {
      setCountry("法属波利尼西亚");
    } else if (countryCode.equals("TF") || countryCode.equals("ATF") || countryCode.equals("260")) {
      setCountry("法属南部领土");
    } else if (countryCode.equals("GA") || countryCode.equals("GAB") || countryCode.equals("266")) {
      setCountry("加蓬");
    } else if (countryCode.equals("GM") || countryCode.equals("GMB") || countryCode.equals("270")) {
      setCountry("冈比亚Gambia");
    } else if (countryCode.equals("GE") || countryCode.equals("GEO") || countryCode.equals("268")) {
      setCountry("格鲁吉亚");
    } else if (countryCode.equals("DE") || countryCode.equals("DEU") || countryCode.equals("276")) {
      setCountry("德国");
    } else if (countryCode.equals("GH") || countryCode.equals("GHA") || countryCode.equals("288")) {
      setCountry("加纳");
    } else if (countryCode.equals("GI") || countryCode.equals("GIB") || countryCode.equals("292")) {
      setCountry("直布罗陀");
    } else if (countryCode.equals("GR") || countryCode.equals("GRC") || countryCode.equals("300")) {
      setCountry("希腊");
    } else if (countryCode.equals("GL") || countryCode.equals("GRL") || countryCode.equals("304")) {
      setCountry("格陵兰");
    } else if (countryCode.equals("GD") || countryCode.equals("GRD") || countryCode.equals("308")) {
      setCountry("格林纳达");
    } else if (countryCode.equals("GP") || countryCode.equals("GLP") || countryCode.equals("312")) {
      setCountry("瓜德罗普");
    } else if (countryCode.equals("GU") || countryCode.equals("GUM") || countryCode.equals("316")) {
      setCountry("关岛");
    } else if (countryCode.equals("GT") || countryCode.equals("GTM") || countryCode.equals("320")) {
      setCountry("危地马拉");
    } else if (countryCode.equals("GN") || countryCode.equals("GIN") || countryCode.equals("324")) {
      setCountry("几内亚");
    } else if (countryCode.equals("GW") || countryCode.equals("GNB") || countryCode.equals("624")) {
      setCountry("几内亚比绍");
    } else if (countryCode.equals("GY") || countryCode.equals("GUY") || countryCode.equals("328")) {
      setCountry("圭亚那");
    } else if (countryCode.equals("HT") || countryCode.equals("HTI") || countryCode.equals("332")) {
      setCountry("海地");
    } else if (countryCode.equals("HM") || countryCode.equals("HMD") || countryCode.equals("334")) {
      setCountry("赫德岛和麦克唐纳岛");
    } else if (countryCode.equals("HN") || countryCode.equals("HND") || countryCode.equals("340")) {
      setCountry("洪都拉斯");
    } else if (countryCode.equals("HU") || countryCode.equals("HUN") || countryCode.equals("348")) {
      setCountry("匈牙利");
    } else if (countryCode.equals("IS") || countryCode.equals("ISL") || countryCode.equals("352")) {
      setCountry("冰岛");
    } else if (countryCode.equals("IN") || countryCode.equals("IND") || countryCode.equals("356")) {
      setCountry("印度");
    } else if (countryCode.equals("ID") || countryCode.equals("IDN") || countryCode.equals("360")) {
      setCountry("印度尼西亚");
    } else if (countryCode.equals("IR") || countryCode.equals("IRN") || countryCode.equals("364")) {
      setCountry("伊朗");
    } else if (countryCode.equals("IQ") || countryCode.equals("IRQ") || countryCode.equals("368")) {
      setCountry("伊拉克");
    } else if (countryCode.equals("IE") || countryCode.equals("IRL") || countryCode.equals("372")) {
      setCountry("爱尔兰");
    } else if (countryCode.equals("IL") || countryCode.equals("ISR") || countryCode.equals("376")) {
      setCountry("以色列");
    } else if (countryCode.equals("IT") || countryCode.equals("ITA") || countryCode.equals("380")) {
      setCountry("意大利");
    } else if (countryCode.equals("JM") || countryCode.equals("JAM") || countryCode.equals("388")) {
      setCountry("牙买加");
    } else if (countryCode.equals("JP") || countryCode.equals("JPN") || countryCode.equals("392")) {
      setCountry("日本");
    } else if (countryCode.equals("JO") || countryCode.equals("JOR") || countryCode.equals("400")) {
      setCountry("约旦");
    } else if (countryCode.equals("KZ") || countryCode.equals("KAZ") || countryCode.equals("398")) {
      setCountry("哈萨克斯坦");
    } else if (countryCode.equals("KE") || countryCode.equals("KEN") || countryCode.equals("404")) {
      setCountry("肯尼亚");
    } else if (countryCode.equals("KI") || countryCode.equals("KIR") || countryCode.equals("296")) {
      setCountry("基里巴斯");
    } else if (countryCode.equals("KP") || countryCode.equals("PRK") || countryCode.equals("408")) {
      setCountry("朝鲜");
    } else if (countryCode.equals("KR") || countryCode.equals("KOR") || countryCode.equals("410")) {
      setCountry("韩国");
    } else if (countryCode.equals("KW") || countryCode.equals("KWT") || countryCode.equals("414")) {
      setCountry("科威特");
    } else if (countryCode.equals("KG") || countryCode.equals("KGZ") || countryCode.equals("417")) {
      setCountry("吉尔吉斯斯坦");
    } else if (countryCode.equals("LA") || countryCode.equals("LAO") || countryCode.equals("418")) {
      setCountry("老挝");
    } else if (countryCode.equals("LV") || countryCode.equals("LVA") || countryCode.equals("428")) {
      setCountry("拉脱维亚");
    } else if (countryCode.equals("LB") || countryCode.equals("LBN") || countryCode.equals("422")) {
      setCountry("黎巴嫩");
    } else if (countryCode.equals("LS") || countryCode.equals("LSO") || countryCode.equals("426")) {
      setCountry("莱索托");
    } else if (countryCode.equals("LR") || countryCode.equals("LBR") || countryCode.equals("430")) {
      setCountry("利比里亚");
    } else if (countryCode.equals("LY") || countryCode.equals("LBY") || countryCode.equals("434")) {
      setCountry("利比亚");
    } else if (countryCode.equals("LI") || countryCode.equals("LIE") || countryCode.equals("438")) {
      setCountry("列支敦士登");
    } else if (countryCode.equals("LT") || countryCode.equals("LTU") || countryCode.equals("440")) {
      setCountry("立陶宛");
    } else if (countryCode.equals("LU") || countryCode.equals("LUX") || countryCode.equals("442")) {
      setCountry("卢森堡");
    } else if (countryCode.equals("MK") || countryCode.equals("MKD") || countryCode.equals("807")) {
      setCountry("前南马其顿");
    } else if (countryCode.equals("MG") || countryCode.equals("MDG") || countryCode.equals("450")) {
      setCountry("马达加斯加");
    } else if (countryCode.equals("MW") || countryCode.equals("MWI") || countryCode.equals("454")) {
      setCountry("马拉维");
    } else if (countryCode.equals("MY") || countryCode.equals("MYS") || countryCode.equals("458")) {
      setCountry("马来西亚");
    } else if (countryCode.equals("MV") || countryCode.equals("MDV") || countryCode.equals("462")) {
      setCountry("马尔代夫");
    } else if (countryCode.equals("ML") || countryCode.equals("MLI") || countryCode.equals("466")) {
      setCountry("马里");
    } else if (countryCode.equals("MT") || countryCode.equals("MLT") || countryCode.equals("470")) {
      setCountry("马耳他");
    } else if (countryCode.equals("MH") || countryCode.equals("MHL") || countryCode.equals("584")) {
      setCountry("马绍尔群岛");
    } else if (countryCode.equals("MQ") || countryCode.equals("MTQ") || countryCode.equals("474")) {
      setCountry("马提尼克");
    } else if (countryCode.equals("MR") || countryCode.equals("MRT") || countryCode.equals("478")) {
      setCountry("毛里塔尼亚");
    } else if (countryCode.equals("MU") || countryCode.equals("MUS") || countryCode.equals("480")) {
      setCountry("毛里求斯");
    } else if (countryCode.equals("YT") || countryCode.equals("MYT") || countryCode.equals("175")) {
      setCountry("马约特");
    } else if (countryCode.equals("MX") || countryCode.equals("MEX") || countryCode.equals("484")) {
      setCountry("墨西哥");
    } else if (countryCode.equals("FM") || countryCode.equals("FSM") || countryCode.equals("583")) {
      setCountry("密克罗尼西亚联邦");
    } else if (countryCode.equals("MD") || countryCode.equals("MDA") || countryCode.equals("498")) {
      setCountry("摩尔多瓦");
    } else if (countryCode.equals("MC") || countryCode.equals("MCO") || countryCode.equals("492")) {
      setCountry("摩纳哥");
    } else if (countryCode.equals("MN") || countryCode.equals("MNG") || countryCode.equals("496")) {
      setCountry("蒙古");
    } else if (countryCode.equals("MS") || countryCode.equals("MSR") || countryCode.equals("500")) {
      setCountry("蒙特塞拉特");
    } else if (countryCode.equals("MA") || countryCode.equals("MAR") || countryCode.equals("504")) {
      setCountry("摩洛哥");
    } else if (countryCode.equals("MZ") || countryCode.equals("MOZ") || countryCode.equals("508")) {
      setCountry("莫桑比克");
    } else if (countryCode.equals("MM") || countryCode.equals("MMR") || countryCode.equals("104")) {
      setCountry("缅甸");
    } else if (countryCode.equals("NA") || countryCode.equals("NAM") || countryCode.equals("516")) {
      setCountry("纳米比亚");
    } else if (countryCode.equals("NR") || countryCode.equals("NRU") || countryCode.equals("520")) {
      setCountry("瑙鲁");
    } else if (countryCode.equals("NP") || countryCode.equals("NPL") || countryCode.equals("524")) {
      setCountry("尼泊尔");
    } else if (countryCode.equals("NL") || countryCode.equals("NLD") || countryCode.equals("528")) {
      setCountry("荷兰");
    } else if (countryCode.equals("AN") || countryCode.equals("ANT") || countryCode.equals("530")) {
      setCountry("荷属安的列斯");
    } else if (countryCode.equals("NC") || countryCode.equals("NCL") || countryCode.equals("540")) {
      setCountry("新喀里多尼亚");
    } else if (countryCode.equals("NZ") || countryCode.equals("NZL") || countryCode.equals("554")) {
      setCountry("新西兰");
    } else if (countryCode.equals("NI") || countryCode.equals("NIC") || countryCode.equals("558")) {
      setCountry("尼加拉瓜");
    } else if (countryCode.equals("NE") || countryCode.equals("NER") || countryCode.equals("562")) {
      setCountry("尼日尔");
    } else if (countryCode.equals("NG") || countryCode.equals("NGA") || countryCode.equals("566")) {
      setCountry("尼日利亚");
    } else if (countryCode.equals("NU") || countryCode.equals("NIU") || countryCode.equals("570")) {
      setCountry("纽埃");
    } else if (countryCode.equals("NF") || countryCode.equals("NFK") || countryCode.equals("574")) {
      setCountry("诺福克岛");
    } else if (countryCode.equals("MP") || countryCode.equals("MNP") || countryCode.equals("580")) {
      setCountry("北马里亚纳");
    } else if (countryCode.equals("NO") || countryCode.equals("NOR") || countryCode.equals("578")) {
      setCountry("挪威");
    } else if (countryCode.equals("OM") || countryCode.equals("OMN") || countryCode.equals("512")) {
      setCountry("阿曼");
    } else if (countryCode.equals("PK") || countryCode.equals("PAK") || countryCode.equals("586")) {
      setCountry("巴基斯坦");
    } else if (countryCode.equals("PW") || countryCode.equals("PLW") || countryCode.equals("585")) {
      setCountry("帕劳");
    } else if (countryCode.equals("PS") || countryCode.equals("PST") || countryCode.equals("374")) {
      setCountry("巴勒斯坦");
    } else if (countryCode.equals("PA") || countryCode.equals("PAN") || countryCode.equals("591")) {
      setCountry("巴拿马");
    } else if (countryCode.equals("PG") || countryCode.equals("PNG") || countryCode.equals("598")) {
      setCountry("巴布亚新几内亚");
    } else if (countryCode.equals("PY") || countryCode.equals("PRY") || countryCode.equals("600")) {
      setCountry("巴拉圭");
    } else if (countryCode.equals("PE") || countryCode.equals("PER") || countryCode.equals("604")) {
      setCountry("秘鲁");
    } else if (countryCode.equals("PH") || countryCode.equals("PHL") || countryCode.equals("608")) {
      setCountry("菲律宾");
    } else if (countryCode.equals("PN") || countryCode.equals("PCN") || countryCode.equals("612")) {
      setCountry("皮特凯恩群岛");
    } else if (countryCode.equals("PL") || countryCode.equals("POL") || countryCode.equals("616")) {
      setCountry("波兰");
    } else if (countryCode.equals("PT") || countryCode.equals("PRT") || countryCode.equals("620")) {
      setCountry("葡萄牙");
    } else if (countryCode.equals("PR") || countryCode.equals("PRI") || countryCode.equals("630")) {
      setCountry("波多黎各");
    } else if (countryCode.equals("QA") || countryCode.equals("QAT") || countryCode.equals("634")) {
      setCountry("卡塔尔");
    } else if (countryCode.equals("RE") || countryCode.equals("REU") || countryCode.equals("638")) {
      setCountry("留尼汪");
    } else if (countryCode.equals("RO") || countryCode.equals("ROM") || countryCode.equals("642")) {
      setCountry("罗马尼亚");
    } else if (countryCode.equals("RU") || countryCode.equals("RUS") || countryCode.equals("643")) {
      setCountry("俄罗斯联邦");
    } else if (countryCode.equals("RW") || countryCode.equals("RWA") || countryCode.equals("646")) {
      setCountry("卢旺达");
    } else if (countryCode.equals("SH") || countryCode.equals("SHN") || countryCode.equals("654")) {
      setCountry("圣赫勒拿");
    } else if (countryCode.equals("KN") || countryCode.equals("KNA") || countryCode.equals("659")) {
      setCountry("圣基茨和尼维斯");
    } else if (countryCode.equals("LC") || countryCode.equals("LCA") || countryCode.equals("662")) {
      setCountry("圣卢西亚");
    } else if (countryCode.equals("PM") || countryCode.equals("SPM") || countryCode.equals("666")) {
      setCountry("圣皮埃尔和密克隆");
    } else if (countryCode.equals("VC") || countryCode.equals("VCT") || countryCode.equals("670")) {
      setCountry("圣文森特和格林纳丁斯");
    } else if (countryCode.equals("WS") || countryCode.equals("WSM") || countryCode.equals("882")) {
      setCountry("萨摩亚");
    } else if (countryCode.equals("SM") || countryCode.equals("SMR") || countryCode.equals("674")) {
      setCountry("圣马力诺");
    } else if (countryCode.equals("ST") || countryCode.equals("STP") || countryCode.equals("678")) {
      setCountry("圣多美和普林西比");
    } else if (countryCode.equals("SA") || countryCode.equals("SAU") || countryCode.equals("682")) {
      setCountry("沙特阿拉伯");
    } else if (countryCode.equals("SN") || countryCode.equals("SEN") || countryCode.equals("686")) {
      setCountry("塞内加尔");
    } else if (countryCode.equals("SC") || countryCode.equals("SYC") || countryCode.equals("690")) {
      setCountry("塞舌尔");
    } else if (countryCode.equals("SL") || countryCode.equals("SLE") || countryCode.equals("694")) {
      setCountry("塞拉利昂");
    } else if (countryCode.equals("SG") || countryCode.equals("SGP") || countryCode.equals("702")) {
      setCountry("新加坡");
    } else if (countryCode.equals("SK") || countryCode.equals("SVK") || countryCode.equals("703")) {
      setCountry("斯洛伐克");
    } else if (countryCode.equals("SI") || countryCode.equals("SVN") || countryCode.equals("705")) {
      setCountry("斯洛文尼亚");
    } else if (countryCode.equals("SB") || countryCode.equals("SLB") || countryCode.equals("090")) {
      setCountry("所罗门群岛");
    } else if (countryCode.equals("SO") || countryCode.equals("SOM") || countryCode.equals("706")) {
      setCountry("索马里");
    } else if (countryCode.equals("ZA") || countryCode.equals("ZAF") || countryCode.equals("710")) {
      setCountry("南非");
    } else if (countryCode.equals("GS") || countryCode.equals("SGS") || countryCode.equals("239")) {
      setCountry("南乔治亚岛和南桑德韦奇岛");
    } else if (countryCode.equals("ES") || countryCode.equals("ESP") || countryCode.equals("724")) {
      setCountry("西班牙");
    } else if (countryCode.equals("LK") || countryCode.equals("LKA") || countryCode.equals("144")) {
      setCountry("斯里兰卡");
    } else if (countryCode.equals("SD") || countryCode.equals("SDN") || countryCode.equals("736")) {
      setCountry("苏丹");
    } else if (countryCode.equals("SR") || countryCode.equals("SUR") || countryCode.equals("740")) {
      setCountry("苏里南");
    } else if (countryCode.equals("SJ") || countryCode.equals("SJM") || countryCode.equals("744")) {
      setCountry("斯瓦尔巴群岛");
    } else if (countryCode.equals("SZ") || countryCode.equals("SWZ") || countryCode.equals("748")) {
      setCountry("斯威士兰");
    } else if (countryCode.equals("SE") || countryCode.equals("SWE") || countryCode.equals("752")) {
      setCountry("瑞典");
    } else if (countryCode.equals("CH") || countryCode.equals("CHE") || countryCode.equals("756")) {
      setCountry("瑞士");
    } else if (countryCode.equals("SY") || countryCode.equals("SYR") || countryCode.equals("760")) {
      setCountry("叙利亚");
    } else if (countryCode.equals("TJ") || countryCode.equals("TJK") || countryCode.equals("762")) {
      setCountry("塔吉克斯坦");
    } else if (countryCode.equals("TZ") || countryCode.equals("TZA") || countryCode.equals("834")) {
      setCountry("坦桑尼亚");
    } else if (countryCode.equals("TH") || countryCode.equals("THA") || countryCode.equals("764")) {
      setCountry("泰国");
    } else if (countryCode.equals("TG") || countryCode.equals("TGO") || countryCode.equals("768")) {
      setCountry("多哥");
    } else if (countryCode.equals("TK") || countryCode.equals("TKL") || countryCode.equals("772")) {
      setCountry("托克劳");
    } else if (countryCode.equals("TO") || countryCode.equals("TON") || countryCode.equals("776")) {
      setCountry("汤加");
    } else if (countryCode.equals("TT") || countryCode.equals("TTO") || countryCode.equals("780")) {
      setCountry("特立尼达和多巴哥");
    } else if (countryCode.equals("TN") || countryCode.equals("TUN") || countryCode.equals("788")) {
      setCountry("突尼斯");
    } else if (countryCode.equals("TR") || countryCode.equals("TUR") || countryCode.equals("792")) {
      setCountry("土耳其");
    } else if (countryCode.equals("TM") || countryCode.equals("TKM") || countryCode.equals("795")) {
      setCountry("土库曼斯坦");
    } else if (countryCode.equals("TC") || countryCode.equals("TCA") || countryCode.equals("796")) {
      setCountry("特克斯科斯群岛");
    } else if (countryCode.equals("TV") || countryCode.equals("TUV") || countryCode.equals("798")) {
      setCountry("图瓦卢");
    } else if (countryCode.equals("UG") || countryCode.equals("UGA") || countryCode.equals("800")) {
      setCountry("乌干达");
    } else if (countryCode.equals("UA") || countryCode.equals("UKR") || countryCode.equals("804")) {
      setCountry("乌克兰");
    } else if (countryCode.equals("AE") || countryCode.equals("ARE") || countryCode.equals("784")) {
      setCountry("阿联酋");
    } else if (countryCode.equals("GB") || countryCode.equals("GBR") || countryCode.equals("826")) {
      setCountry("英国");
    } else if (countryCode.equals("US") || countryCode.equals("USA") || countryCode.equals("840")) {
      setCountry("美国");
    } else if (countryCode.equals("UM") || countryCode.equals("UMI") || countryCode.equals("581")) {
      setCountry("美国本土外小岛屿");
    } else if (countryCode.equals("UY") || countryCode.equals("URY") || countryCode.equals("858")) {
      setCountry("乌拉圭");
    } else if (countryCode.equals("UZ") || countryCode.equals("UZB") || countryCode.equals("860")) {
      setCountry("乌兹别克斯坦");
    } else if (countryCode.equals("VU") || countryCode.equals("VUT") || countryCode.equals("548")) {
      setCountry("瓦努阿图");
    } else if (countryCode.equals("VA") || countryCode.equals("VAT") || countryCode.equals("336")) {
      setCountry("梵蒂冈");
    } else if (countryCode.equals("VE") || countryCode.equals("VEN") || countryCode.equals("862")) {
      setCountry("委内瑞拉");
    } else if (countryCode.equals("VN") || countryCode.equals("VNM") || countryCode.equals("704")) {
      setCountry("越南");
    } else if (countryCode.equals("VG") || countryCode.equals("VGB") || countryCode.equals("092")) {
      setCountry("英属维尔京群岛");
    } else if (countryCode.equals("VI") || countryCode.equals("VIR") || countryCode.equals("850")) {
      setCountry("美属维尔京群岛");
    } else if (countryCode.equals("WF") || countryCode.equals("WLF") || countryCode.equals("876")) {
      setCountry("瓦利斯和富图纳");
    } else if (countryCode.equals("EH") || countryCode.equals("ESH") || countryCode.equals("732")) {
      setCountry("西撒哈拉");
    } else if (countryCode.equals("YE") || countryCode.equals("YEM") || countryCode.equals("887")) {
      setCountry("也门");
    } else if (countryCode.equals("YU") || countryCode.equals("YUG") || countryCode.equals("891")) {
      setCountry("南斯拉夫");
    } else if (countryCode.equals("ZM") || countryCode.equals("ZMB") || countryCode.equals("894")) {
      setCountry("赞比亚");
    } else if (countryCode.equals("ZW") || countryCode.equals("ZWE") || countryCode.equals("716")) {
      setCountry("津巴布韦");
    } else {
      // Reached for any code that matches no entry above, so country is never left null after a
      // decode.
      setCountry("未知国家");
    }

  }

  private void setDeptCode(String deptCode) {
    this.deptCode = deptCode;
  }

  /**
   * Applies the same zero-byte cut and trim as setCnName to the 60-character English name, for
   * example "SMITH" followed by NULs gives "SMITH".
   */
  private void setEnName(String enName) {
    byte[] buf = enName.getBytes();
    int iLens = buf.length;
    for (int i = 0; i < iLens; i++) {
      if (buf[i] == 0) {
        iLens = i;
        break;
      }
    }

    if (iLens > 0 && iLens < buf.length) {
      enName = new String(buf, 0, iLens);

    } else {
      enName = enName.trim();
    }

    this.enName = enName;
  }

  /**
   * Applies the same zero-byte cut and trim to the 15-character number field before storing it.
   */
  private void setId(String id) {
    byte[] buf = id.getBytes();
    int iLens = buf.length;
    for (int i = 0; i < iLens; i++) {
      if (buf[i] == 0) {
        iLens = i;
        break;
      }
    }

    if (iLens > 0 && iLens < buf.length) {
      id = new String(buf, 0, iLens);

    } else {
      id = id.trim();
    }
    this.id = id;
  }

  private void setLicType(String licType) {
    this.licType = licType;
  }

  private void setLicVer(String licVer) {
    this.licVer = licVer;
  }

  private void setSex(String sex) {
    this.sex = sex;
  }

  private void setValidityTime(String validityTime) {
    this.validityTime = validityTime;

  }

  /**
   * Returns the formatted date; the raw digits are not kept.
   */
  public String getBirth() {
    return birth;
  }

  public String getCnName() {
    return cnName;
  }

  public String getCountry() {
    return country;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getDeptCode() {
    return deptCode;
  }

  public String getEnName() {
    return enName;
  }

  /**
   * Stays null until unPacketExt reads a packet with a nonzero fingerprint length; unPacket never
   * sets it.
   */
  public byte[] getFpdata() {
    return fpdata;
  }

  /**
   * Stays 0 after unPacket, and after any packet rejected by the size check.
   */
  public int getFplength() {
    return fplength;
  }

  public String getId() {
    return id;
  }

  public String getLicType() {
    return licType;
  }

  public String getLicVer() {
    return licVer;
  }

  /**
   * Returns the internal array itself, not a copy; null until a packet with a photo has been
   * unpacked.
   */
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

  /**
   * Reads the four-byte packet form: it decodes the lengths, checks that they fit, copies and
   * decodes the text, then copies the photo that follows it. It returns quietly on bad input and
   * leaves only the length fields reset.
   */
  public void unPacket(byte[] buf, int usbdatalen) {
    // The lengths are cleared first so that an early return leaves them at 0. content, photo and
    // the text fields are not cleared, so they keep any values from an earlier call.
    contentLength = 0;
    photolength = 0;
    fplength = 0;
    // With fewer than four bytes there is no complete header to read.
    if (usbdatalen < 4 || buf.length < 4) {
      return;
    }
    // Same masked big-endian decoding as CheckType, for example 0x01 0x00 gives 256.
    contentLength = (buf[0] << 8) & 0xFF00;
    contentLength += buf[1] & 0xFF;
    photolength = (buf[2] << 8) & 0xFF00;
    photolength += buf[3] & 0xFF;
    // Same bound as in CheckType; the lengths are zeroed again so the object does not report
    // sections that were never copied.
    if (4 + contentLength + photolength > Math.min(usbdatalen, buf.length)) {
      contentLength = 0;
      photolength = 0;
      return;
    }
    // The text is decoded only when present; a packet with just a photo keeps the earlier text
    // fields.
    if (contentLength > 0) {
      content = new byte[contentLength];
      System.arraycopy(buf, 4, content, 0, contentLength);
      try {
        // An UnsupportedEncodingException is only printed, so the method still goes on to copy the
        // photo.
        decodeIdCardBaseInfo(content);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    // The photo starts right after the text, at 4 + contentLength; with content 256 it starts at
    // byte 260.
    if (photolength > 0) {
      photo = new byte[photolength];
      System.arraycopy(buf, 4 + contentLength, photo, 0, photolength);
    }
  }

  /**
   * Reads the six-byte packet form, which adds a fingerprint section after the photo; otherwise it
   * follows the same steps and reset rules as unPacket.
   */
  public void unPacketExt(byte[] buf, int usbdatalen) {
    contentLength = 0;
    photolength = 0;
    fplength = 0;
    if (usbdatalen < 6 || buf.length < 6) {
      return;
    }
    contentLength = (buf[0] << 8) & 0xFF00;
    contentLength += buf[1] & 0xFF;
    photolength = (buf[2] << 8) & 0xFF00;
    photolength += buf[3] & 0xFF;
    fplength = (buf[4] << 8) & 0xFF00;
    fplength += buf[5] & 0xFF;
    // All three sections must fit in the smaller of usbdatalen and buf.length, or all three
    // lengths are reset and nothing is copied.
    if (6 + contentLength + photolength + fplength > Math.min(usbdatalen, buf.length)) {
      contentLength = 0;
      photolength = 0;
      fplength = 0;
      return;
    }
    if (contentLength > 0) {
      content = new byte[contentLength];
      // Content begins after the six-byte header.
      System.arraycopy(buf, 6, content, 0, contentLength);
      try {
        decodeIdCardBaseInfo(content);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    if (photolength > 0) {
      photo = new byte[photolength];
      // With content 256 the photo starts at 6 + 256 = 262.
      System.arraycopy(buf, 6 + contentLength, photo, 0, photolength);
    }
    // With content 256 and photo 1024, the fingerprint data starts at 6 + 256 + 1024 = 1286.
    if (fplength > 0) {
      fpdata = new byte[fplength];
      System.arraycopy(buf, 6 + contentLength + photolength, fpdata, 0, fplength);
    }
  }

}
