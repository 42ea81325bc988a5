/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixdalio.planmodulekotlin.entities

class CourseEntityExternalSyntheticBackport0
