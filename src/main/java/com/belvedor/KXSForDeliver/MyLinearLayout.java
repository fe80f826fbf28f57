/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.belvedor.KXSForDeliver;

public class MyLinearLayout {}
