/*
 * Empty class; declares no fields, constructors or methods.
 */
package com.belvedor.KXSForDeliver;

public class OrderSuccess {
}
