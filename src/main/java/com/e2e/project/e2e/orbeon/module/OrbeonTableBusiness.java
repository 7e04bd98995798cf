package com.e2e.project.e2e.orbeon.module;

import java.util.List;

public class OrbeonTableBusiness {
    public String title;
    public List<String> list;
}
