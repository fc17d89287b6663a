/*
 * Stand-in for OpenIAB's checked billing exception.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {
}
