package com.centit.support.image;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import org.apache.commons.lang3.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;

public abstract class CaptchaImageUtil {
    // letters and digits, leaving out those easily mistaken for one another (0 O o, 1 I l)
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int DEFAULT_LENGTH = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        // no display on a server
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    public static String getRandomString() {
        return getRandomString(DEFAULT_LENGTH);
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        return sb.toString();
    }

    public static String getRandomNumber(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * Draws the text over a light background with a few noise lines.
     */
    public static BufferedImage generateCaptchaImage(String text) {
        int width = 20 + 18 * text.length();
        int height = 36;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), 10 + 18 * i, 26 + RANDOM.nextInt(5) - 2);
        }
        g.dispose();
        return image;
    }

    /**
     * Case is ignored; a blank session code matches nothing.
     */
    public static boolean checkcodeMatch(String sessionCode, String userInput) {
        if (StringUtils.isBlank(sessionCode) || userInput == null) {
            return false;
        }
        return sessionCode.trim().equalsIgnoreCase(userInput.trim());
    }
}
