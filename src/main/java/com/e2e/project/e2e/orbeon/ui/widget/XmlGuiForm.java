package com.e2e.project.e2e.orbeon.ui.widget;

/**
 * Type of RunForm's theForm field, which nothing sets or reads.
 */
public class XmlGuiForm {
}
