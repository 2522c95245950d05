/*
 * Lists eight comparisons: presence, absence, equality, inequality and four orderings.
 */
package net.torlania.sitelineapp.models.forms

enum class Operand {
    EXISTS, NOTEXISTS, EQUALS, NOTEQUALS, GREATERTHAN, LESSTHAN, GREATERTHANOREQUAL, LESSTHANOREQUAL
}
