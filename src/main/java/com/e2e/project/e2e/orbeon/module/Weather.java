/*
 * Plain holder of weather values: a float temp and code, text, speed and date strings.
 */
package com.e2e.project.e2e.orbeon.module;

public class Weather {
    public String code;
    public float temp;
    public String text;
    public String speed;
    public String date;
}
