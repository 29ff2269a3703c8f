package com.torleza.gale.guests.design.app;

/**
 * What the key server answered to the last key request, for the screen to show.
 */
public class GaleClass {
    public static String Respuesta;
}
