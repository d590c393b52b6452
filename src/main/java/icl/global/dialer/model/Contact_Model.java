/*
 * Mutable data holder with the same fields as Contact plus comp_name, each exposed by a getter and
 * setter. No constructor is declared, so a new instance starts with id 0 and every other field
 * null until set.
 */
package icl.global.dialer.model;

import android.net.Uri;

public class Contact_Model {



    int _id;
    /**
     * Has no counterpart in Contact, so a conversion between the two types has no place to keep
     * this value.
     */
    String comp_name;

    public String get_dateTime() {
        return _dateTime;
    }

    public void set_dateTime(String _dateTime) {
        this._dateTime = _dateTime;
    }

    String _name;
    String _dateTime;
    String _phone_number;
    String _photo;
    String _type;

    Uri photo_Uri;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_phone_number() {
        return _phone_number;
    }

    public void set_phone_number(String _phone_number) {
        this._phone_number = _phone_number;
    }

    public String get_photo() {
        return _photo;
    }

    public void set_photo(String _photo) {
        this._photo = _photo;
    }

    public String getComp_name() {
        return comp_name;
    }

    public void setComp_name(String comp_name) {
        this.comp_name = comp_name;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public Uri getPhoto_Uri() {
        return photo_Uri;
    }

    public void setPhoto_Uri(Uri photo_Uri) {
        this.photo_Uri = photo_Uri;
    }
}
