/*
 * Maps an icon key string to a drawable resource id, and any key that is not matched resolves to
 * R.drawable.app_a. The single static method is a pure lookup that keeps no state, and callers use
 * the returned int wherever a drawable resource id is expected.
 */
package com.e2e.utils;

import com.e2e.project.e2e.R;

public class IconUtils {
    /**
     * Matching is exact and case-sensitive, so "app_C" yields R.drawable.app_c, while "app_c" or
     * "APP_C" falls through to the default and yields R.drawable.app_a. The key must not be null,
     * because a switch on a String calls hashCode on it and throws a NullPointerException before
     * any case is tried.
     */
    public static int getIcon(String icon){
        // Starts at the fallback icon, but every branch below, the default included, assigns it
        // again.
        int resources = R.drawable.app_a;
        switch (icon){

            // Single-letter keys map to the drawable named by the same letter in lowercase, so
            // "app_M" gives R.drawable.app_m.
            case "app_A":
                resources = R.drawable.app_a;
                break;
            case "app_B":
                resources = R.drawable.app_b;
                break;
            case "app_C":
                resources = R.drawable.app_c;
                break;
            case "app_D":
                resources = R.drawable.app_d;
                break;
            case "app_E":
                resources = R.drawable.app_e;
                break;
            case "app_F":
                resources = R.drawable.app_f;
                break;
            case "app_G":
                resources = R.drawable.app_g;
                break;
            case "app_H":
                resources = R.drawable.app_h;
                break;
            case "app_I":
                resources = R.drawable.app_i;
                break;
            case "app_J":
                resources = R.drawable.app_j;
                break;
            case "app_K":
                resources = R.drawable.app_k;
                break;
            case "app_L":
                resources = R.drawable.app_l;
                break;
            case "app_M":
                resources = R.drawable.app_m;
                break;
            case "app_N":
                resources = R.drawable.app_n;
                break;
            case "app_O":
                resources = R.drawable.app_o;
                break;
            case "app_P":
                resources = R.drawable.app_p;
                break;
            case "app_Q":
                resources = R.drawable.app_q;
                break;
            case "app_R":
                resources = R.drawable.app_r;
                break;
            case "app_S":
                resources = R.drawable.app_s;
                break;
            case "app_T":
                resources = R.drawable.app_t;
                break;
            case "app_U":
                resources = R.drawable.app_u;
                break;
            case "app_V":
                resources = R.drawable.app_v;
                break;
            case "app_X":
                resources = R.drawable.app_x;
                break;
            case "app_Y":
                resources = R.drawable.app_y;
                break;
            case "app_Z":
                resources = R.drawable.app_z;
                break;



            // Module keys map one-to-one to a drawable of the same name, so "app_hr" gives
            // R.drawable.app_hr. A new module icon needs both a case here and a drawable with that
            // name, or the R reference will not compile.
            case "app_resports":
                resources = R.drawable.app_resports;
                break;
            case "app_workorder":
                resources = R.drawable.app_workorder;
                break;
            case "app_survey":
                resources = R.drawable.app_survey;
                break;
            case "app_sales":
                resources = R.drawable.app_sales;
                break;
            case "app_message":
                resources = R.drawable.app_message;
                break;
            case "app_maintenance":
                resources = R.drawable.app_maintenance;
                break;
            case "app_inventory":
                resources = R.drawable.app_inventory;
                break;
            case "app_hr":
                resources = R.drawable.app_hr;
                break;
            case "app_expense":
                resources = R.drawable.app_expense;
                break;
            case "app_engineering":
                resources = R.drawable.app_engineering;
                break;
            case "app_admin":
                resources = R.drawable.app_admin;
                break;

            // Any key with no case lands here and gets the same icon as "app_A", so an unknown key
            // never fails, but its result cannot be told apart from app_A's.
            default:
                resources = R.drawable.app_a;
                break;
        }
        return resources;
    }
}
