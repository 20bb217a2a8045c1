/*
 * Holds a UserPreferences row: its ID and its background ID.
 */
package com.bridator.voicenotes;

public class UserPreference
{
    public UserPreference(){}

    int ID;
    Integer MyBackgroundID;
}
