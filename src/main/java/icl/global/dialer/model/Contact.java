/*
 * Mutable data holder for one recent-call entry: id, name, number, date-time text, photo string
 * and type, plus an optional photo Uri. RecentFragment reads the phone number from these entries
 * when one is tapped. Every field is package-visible and can be read or changed directly, not only
 * through the getters and setters.
 */
package icl.global.dialer.model;

import android.net.Uri;

public class Contact {

    int _id;
    String _name;
    String _phone_number;
    String _dateTime;
    String _photo;
    String _type;

    /**
     * No constructor fills this; it stays null until setPhoto_Uri is called.
     */
    Uri photo_Uri;

    // Empty constructor
    public Contact() {

    }

    // constructor
    public Contact(int id, String name, String _phone_number, String _dateTime, String _photo, String _type) {
        this._id = id;
        this._name = name;
        this._phone_number = _phone_number;
        this._dateTime = _dateTime;
        this._photo = _photo;
        this._type = _type;
    }

    /**
     * Leaves the id at 0 and the photo, type and photo Uri at null.
     */
    public Contact(String name, String _phone_number, String _dateTime) {

        this._name = name;
        this._phone_number = _phone_number;
        this._dateTime = _dateTime;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }


    // getting date, time
    public String getDateTime() {
        return this._dateTime;
    }


    // getting name
    public String getName() {
        return this._name;
    }

    // getting type
    public String getType() {
        return this._type;
    }

    // getting photo
    public String getPhoto() {
        return this._photo;
    }


    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // getting phone number
    public String getPhoneNumber() {
        return this._phone_number;
    }


    // setting phone number
    public void setPhoneNumber(String phone_number) {
        this._phone_number = phone_number;
    }


    // setting date, time
    public void setDateTime(String datetime) {
        this._dateTime = datetime;
    }

    // setting Type
    public void setType(String type) {
        this._type = type;
    }

    // setting photo
    public void setPhoto(String photo) {
        this._photo = photo;
    }

    public Uri getPhoto_Uri() {
        return photo_Uri;
    }

    public void setPhoto_Uri(Uri photo_Uri) {
        this.photo_Uri = photo_Uri;
    }
}
