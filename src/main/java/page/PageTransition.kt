/*
 * Lets the page package use transition.PageTransition under the same name without importing it.
 */
package page

typealias PageTransition = transition.PageTransition
