// Stand-in for the beacon maker's library: turns the raw bytes of a BLE advertisement into packets.
//
// Frames read (all multi-byte numbers big-endian):
//
// iBeacon, adv type 5: manufacturer specific data of company 0x004C (the bytes after the company id):
//   0x02 0x15, 16 bytes UUID, 2 bytes major, 2 bytes minor, 1 byte measured power (int8, dBm).
//
// Eddystone, service data of UUID 0000FEAA-0000-1000-8000-00805F9B34FB, first byte = frame type:
//   UID, adv type 2: 0x00, tx power (int8), 10 bytes namespace, 6 bytes instance (2 more bytes
//     may follow and are ignored). Read as "0x" + upper case hex.
//   URL, adv type 4: 0x10, tx power (int8), scheme (0 "http://www.", 1 "https://www.", 2 "http://",
//     3 "https://"), then the URL bytes: 0x00..0x0D expand to ".com/", ".org/", ".edu/", ".net/",
//     ".info/", ".biz/", ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov";
//     other bytes are ASCII characters.
//   TLM, adv type 3: 0x20, version 0x00, battery mV (uint16), temperature (int16, 8.8 fixed point,
//     0x8000 = none), advertising count (uint32), time since power-on (uint32, 0.1 s units).
//
// This stand-in's own frames, service data of UUID 00002080-0000-1000-8000-00805F9B34FB
// (16-bit 0x2080), first byte = adv type:
//   Sensor, adv type 1:
//     byte 0     0x01
//     byte 1     flags: bit0 humidity present, bit1 acceleration present, bit2 watch cut-off present
//     byte 2-3   battery voltage, mV (uint16)
//     byte 4-5   temperature (int16, 8.8 fixed point: value / 256 = Celsius)
//     then only the values whose flag is set, in this order:
//       2 bytes  humidity (uint16, 8.8 fixed point: value / 256 = percent)
//       6 bytes  acceleration x, y, z (int16 each)
//       1 byte   watch cut-off: 0 no, 1 yes
//     e.g. 01 07 0B B8 17 80 2D 80 00 0C FF FD 03 E8 01 = 3000 mV, 23.5 C, 45.5 %, x 12 y -3 z 1000,
//     cut off. A value whose flag is clear reads null.
//   System, adv type 6:
//     byte 0     0x06
//     byte 1     battery percent (0..100)
//     byte 2-3   model id (uint16), optional: a 2-byte frame has none and it reads null
//     e.g. 06 57 00 01 = 87 %, model id 1.
// A frame too short for what it announces is ignored.
package com.weltaria.kbeaconlib2.KBAdvPackage;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Locale;

public class KBAdvParser {
    public static final int APPLE_COMPANY_ID = 0x004C;
    public static final ParcelUuid EDDYSTONE_SERVICE_UUID =
            ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid BEACON_SERVICE_UUID =
            ParcelUuid.fromString("00002080-0000-1000-8000-00805F9B34FB");

    private static final String[] URL_SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    private static final String[] URL_CODES = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    /** Every packet the record carries (empty when none). */
    public static ArrayList<KBAdvPacketBase> parse(ScanRecord record) {
        ArrayList<KBAdvPacketBase> packets = new ArrayList<>(3);
        if (record == null) {
            return packets;
        }
        addPacket(packets, parseIBeacon(record.getManufacturerSpecificData(APPLE_COMPANY_ID)));
        addPacket(packets, parseEddystone(record.getServiceData(EDDYSTONE_SERVICE_UUID)));
        addPacket(packets, parseBeaconFrame(record.getServiceData(BEACON_SERVICE_UUID)));
        return packets;
    }

    private static void addPacket(ArrayList<KBAdvPacketBase> packets, KBAdvPacketBase packet) {
        if (packet != null) {
            packets.add(packet);
        }
    }

    /** Apple manufacturer data (after the company id) to an iBeacon packet, or null. */
    public static KBAdvPacketIBeacon parseIBeacon(byte[] data) {
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        String hex = toHex(data, 2, 16);
        String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        return new KBAdvPacketIBeacon(uuid, uint16(data, 18), uint16(data, 20), data[22]);
    }

    /** Eddystone service data to a UID, URL or TLM packet, or null. */
    public static KBAdvPacketBase parseEddystone(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        int frameType = data[0] & 0xFF;
        if (frameType == 0x00 && data.length >= 18) {
            return new KBAdvPacketEddyUID("0x" + toHex(data, 2, 10), "0x" + toHex(data, 12, 6), data[1]);
        }
        if (frameType == 0x10 && data.length >= 3) {
            int scheme = data[2] & 0xFF;
            if (scheme >= URL_SCHEMES.length) {
                return null;
            }
            StringBuilder url = new StringBuilder(URL_SCHEMES[scheme]);
            for (int i = 3; i < data.length; i++) {
                int c = data[i] & 0xFF;
                if (c < URL_CODES.length) {
                    url.append(URL_CODES[c]);
                } else if (c > 0x20 && c < 0x7F) {
                    url.append((char) c);
                }
            }
            return new KBAdvPacketEddyURL(url.toString(), data[1]);
        }
        if (frameType == 0x20 && data.length >= 14 && data[1] == 0x00) {
            int rawTemp = uint16(data, 4);
            Float temperature = (rawTemp == 0x8000) ? null : fixed88(data, 4);
            return new KBAdvPacketEddyTLM(uint16(data, 2), temperature, uint32(data, 6), uint32(data, 10));
        }
        return null;
    }

    /** Service data of this stand-in's own frames (UUID 0x2080) to a sensor or system packet, or null. */
    public static KBAdvPacketBase parseBeaconFrame(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        if (data[0] == 0x01) {
            return parseSensorFrame(data);
        }
        if (data[0] == 0x06) {
            Integer modelId = (data.length >= 4) ? uint16(data, 2) : null;
            return new KBAdvPacketSystem(data[1] & 0xFF, modelId);
        }
        return null;
    }

    private static KBAdvPacketSensor parseSensorFrame(byte[] data) {
        int flags = data[1] & 0xFF;
        boolean hasHumidity = (flags & 0x01) != 0;
        boolean hasAcc = (flags & 0x02) != 0;
        boolean hasCutoff = (flags & 0x04) != 0;
        int needed = 6 + (hasHumidity ? 2 : 0) + (hasAcc ? 6 : 0) + (hasCutoff ? 1 : 0);
        if (data.length < needed) {
            return null;
        }

        int pos = 6;
        Float humidity = null;
        if (hasHumidity) {
            humidity = uint16(data, pos) / 256.0f;
            pos += 2;
        }
        KBAccSensorValue acc = null;
        if (hasAcc) {
            acc = new KBAccSensorValue();
            acc.xAis = (short) uint16(data, pos);
            acc.yAis = (short) uint16(data, pos + 2);
            acc.zAis = (short) uint16(data, pos + 4);
            pos += 6;
        }
        Boolean cutoff = null;
        if (hasCutoff) {
            cutoff = data[pos] != 0;
        }
        return new KBAdvPacketSensor(uint16(data, 2), fixed88(data, 4), humidity, acc, cutoff);
    }

    private static int uint16(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    private static long uint32(byte[] data, int pos) {
        return ((long) uint16(data, pos) << 16) | uint16(data, pos + 2);
    }

    private static float fixed88(byte[] data, int pos) {
        return ((short) uint16(data, pos)) / 256.0f;
    }

    private static String toHex(byte[] data, int pos, int len) {
        StringBuilder text = new StringBuilder(len * 2);
        for (int i = pos; i < pos + len; i++) {
            text.append(String.format(Locale.ENGLISH, "%02X", data[i] & 0xFF));
        }
        return text.toString();
    }
}
