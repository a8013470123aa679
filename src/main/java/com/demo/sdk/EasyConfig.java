/*
 * Sends a key string to listening devices by encoding it into the destination addresses of
 * multicast UDP packets, then polls by broadcast for a device reply. start pads and encrypts the
 * key into the shared _encryptedPsk and _pskSize fields and runs SendRunnable on its own thread.
 * That thread repeats the send sequence until stop() sets its flag. Progress is the share of
 * _timeout elapsed since start, and the run ends when a device address is read back or 100% is
 * reached.
 */
package com.demo.sdk;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EasyConfig {
    private static final int SEND_INTERVAL = 10;
    private UdpSocket _udp, _broadcastUdp;
    private byte[] _encryptedPsk = new byte[128];
    private int _pskSize = 0;
    private SendRunnable _sendRunnable;
    private OnProgressListener _onProgressListener;
    private OnStopListener _onStopListener;
    private long _startTime;
    private int _timeout = 60000;
    private byte[] _udpSendBuffer = new byte[1024];
    private EasyConfig _self = this;
    private int _lastPercent;

    public void start(String phonePsk) {
        // The encoded key must fit in 128 bytes, because the arraycopy into psk throws
        // IndexOutOfBoundsException for longer input.
        byte[] rawPsk = phonePsk.getBytes();
        int rawPskSize = rawPsk.length;
        byte[] psk = new byte[128];
        System.arraycopy(rawPsk, 0, psk, 0, rawPskSize);
        // Rounds the length up to the next multiple of the 16-byte AES block, between 16 and 128:
        // 20 bytes becomes 32, and 16 stays 16. psk is zero beyond the raw bytes, so the padding
        // is zeros.
        if (rawPskSize != 0) {
            if (rawPskSize > 112) {
                rawPskSize = _pskSize = 128;
            } else if (rawPskSize > 96) {
                rawPskSize = _pskSize = 112;
            } else if (rawPskSize > 80) {
                rawPskSize = _pskSize = 96;
            } else if (rawPskSize > 64) {
                rawPskSize = _pskSize = 80;
            } else if (rawPskSize > 48) {
                rawPskSize = _pskSize = 64;
            } else if (rawPskSize > 32) {
                rawPskSize = _pskSize = 48;
            } else if (rawPskSize > 16) {
                rawPskSize = _pskSize = 32;
            } else {
                rawPskSize = _pskSize = 16;
            }
            _encryptedPsk = EasyConfig.aesEncrypt(psk, rawPskSize);
        }
        _broadcastUdp = new UdpSocket(25000);
        _broadcastUdp.setTimeout(2);
        _sendRunnable = new SendRunnable();
        new Thread(_sendRunnable).start();
        _startTime = System.currentTimeMillis();
    }

    public void stop() {
        // Must follow start(), which creates _sendRunnable. The loop stops only after its current
        // round. When the worker thread itself calls stop(), onStop runs on that thread.
        _sendRunnable.stop();
        if (_udp != null) {
            _udp.close();
        }
        if (_broadcastUdp != null) {
            _broadcastUdp.close();
        }
        if (_onStopListener != null) {
            _onStopListener.onStop();
        }
        System.gc();
    }

    public void setTimeout(int timeout) {
        _timeout = timeout;
    }

    public interface OnProgressListener {
        void onData(int percent, String deviceIp);
    }

    public interface OnStopListener {
        void onStop();
    }

    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ignored) {
        }
    }

    /**
     * Encrypts the first len bytes with AES/ECB/NoPadding, one 16-byte block per doFinal call,
     * into a fixed 128-byte result. A trailing partial block is zero-filled first, and a len of up
     * to 16 encrypts exactly one block.
     */
    private static byte[] aesEncrypt(byte[] content, int len) {
        byte[] ret = new byte[128];
        // 设备密钥（占位）
        byte[] aesKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0};

        try {
            byte[] temp = new byte[16];
            Cipher aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKeySpec);

            if (len > 16) // 大于16进行分组加密
            {
                int j = 0;
                for (; j < (len / 16); j++) {
                    int k = 0;
                    for (k = 0; k < 16; k++) {
                        temp[k] = content[j * 16 + k];
                    }
                    temp = aesCipher.doFinal(temp);
                    for (k = 0; k < 16; k++) {
                        ret[j * 16 + k] = temp[k];
                    }
                }
                if ((len % 16) != 0) {
                    int k = 0;
                    for (k = 0; k < (len % 16); k++) {
                        temp[k] = content[j * 16 + k];
                    }
                    for (k = 0; k < (16 - (len % 16)); k++) {
                        temp[(len % 16) + k] = 0x00;
                    }
                    temp = aesCipher.doFinal(temp);
                    for (k = 0; k < 16; k++) {
                        ret[j * 16 + k] = temp[k];
                    }
                }
            } else {
                for (int k = 0; k < 16; k++) {
                    temp[k] = content[k];
                }
                temp = aesCipher.doFinal(temp);
                for (int k = 0; k < 16; k++) {
                    ret[k] = temp[k];
                }
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException ignored) {
        }
        return ret;
    }

    private String mac2Ip(byte mac1, byte mac2, int index) {
        int value1 = mac1, value2 = mac2;
        if (value1 < 0) value1 += 256;
        if (value2 < 0) value2 += 256;
        return "228." + index + "." + value1 + "." + value2;
    }

    public void setOnProgressListener(OnProgressListener l) {
        _onProgressListener = l;
    }

    public void setOnStopListener(OnStopListener l) {
        _onStopListener = l;
    }

    private class SendRunnable implements Runnable {
        private volatile boolean _stop = false;

        public void stop() {
            _stop = true;
        }

        public void run() {
            // Each round sends a start sequence, then one packet per encrypted byte pair, then an
            // end packet, pausing SEND_INTERVAL ms after each send. The payload is never filled
            // with data, so only packet lengths and destination addresses carry information.
            while (!_stop) {
                int psk_index;
                _udp = new UdpSocket(25001);
                _udp.connect("228.4.5.6", 12345);
                _udp.setTimeout(2);

                // When start skipped encryption, _pskSize is still 0 here. Forcing it to 16 sends
                // one block's worth of address packets from _encryptedPsk as initialised.
                if (_pskSize == 0) {
                    for (int v = 0; v < 16; v++) {
                        _udpSendBuffer[v] = 0x00;
                    }
                    _pskSize = 16;
                }

                for (int j = 0; j < 2; j++) {
                    _udp.send(_udpSendBuffer, 20);
                    sleep(SEND_INTERVAL);
                    _udp.send(_udpSendBuffer, 2);
                    sleep(SEND_INTERVAL);
                }

                /* 发送加密后的密码，每两个字节编码进一个组播ip */
                for (psk_index = 1; psk_index <= (_pskSize / 2); psk_index++) {
                    // The index starts at 1, so a 32-byte key gives 16 packets to 228.1.x.x
                    // through 228.16.x.x, and the socket is recreated for each address.
                    String multicastIp = mac2Ip(_encryptedPsk[(psk_index - 1) * 2],
                            _encryptedPsk[(psk_index - 1) * 2 + 1], psk_index);
                    _udp.close();
                    _udp = new UdpSocket(25001);
                    _udp.connect(multicastIp, 12345);
                    _udp.setTimeout(2);
                    _udp.send(_udpSendBuffer, 150);
                    sleep(SEND_INTERVAL);
                }

                /* 发送结束标记 */
                _udp.send(_udpSendBuffer, 30);
                sleep(SEND_INTERVAL);
                _udp.close();

                // With the default 60000 ms, 15000 ms elapsed gives 25. The probe below runs only
                // when this value changes.
                int usedTime = (int) (System.currentTimeMillis() - _startTime);
                int percent = (int) (usedTime / (float)_timeout * 100f);
                if (percent != _lastPercent) {
                    _broadcastUdp.send("255.255.255.255", "@LT_EASY_DEVICE@".getBytes(), 55555);
                    if (_onProgressListener != null) {
                        byte[] b = _broadcastUdp.read();
                        String ip = null;
                        // Only a 73-byte reply is accepted, and its bytes 32 to 35 are read as a
                        // dotted IPv4 address. Any other reply, or none, leaves ip null.
                        if (b != null && b.length == 73) {
                            ip = (b[32] & 0xff) + "." + (b[33] & 0xff) + "." + (b[34] & 0xff) + "." + (b[35] & 0xff);
                        }

                        _onProgressListener.onData(percent, ip);
                        if (ip != null) {
                            _self.stop();
                        } else if (percent >= 100) {
                            _self.stop();
                        }
                    } else if (percent >= 100) {
                        _self.stop();
                    }
                    _lastPercent = percent;
                }
            }
        }
    }

}
