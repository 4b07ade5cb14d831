/*
 * Collects the pieces of a profile update as OkHttp multipart values. Each text field is a
 * RequestBody and the picture is a MultipartBody.Part, and the caller creates all of them. The
 * nested Builder gathers them, and build() passes the builder to the constructor, which stores
 * each value through its private setter, so the object has no public way to change afterwards. Any
 * part left unset stays null.
 */
package com.lanvonix.rest.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditProfileApiRequestPojo implements ApiRequestPojo {

    @Expose
    @SerializedName("first_name")
    private RequestBody firstName;

    @Expose
    @SerializedName("last_name")
    private RequestBody lastName;

    @Expose
    @SerializedName("birthdate")
    private RequestBody birthDate;

    @Expose
    private RequestBody gender;

    /**
     * Unlike the other fields, this is a whole multipart part, carrying its own headers together
     * with its body rather than a bare body.
     */
    @Expose
    @SerializedName("image")
    private MultipartBody.Part file;

    /**
     * Public, unlike the constructors of the other request types here, so code can also call it
     * directly with a Builder. It reads the builder's values at that moment.
     */
    public EditProfileApiRequestPojo(Builder builder) {
        this.setFirstName(builder.firstName);
        this.setLastName(builder.lastName);
        this.setBirthDate(builder.birthDate);
        this.setGender(builder.gender);
        this.setFile(builder.file);
    }

    public RequestBody getFirstName() {
        return firstName;
    }

    private void setFirstName(RequestBody firstName) {
        this.firstName = firstName;
    }

    public RequestBody getLastName() {
        return lastName;
    }

    private void setLastName(RequestBody lastName) {
        this.lastName = lastName;
    }

    public RequestBody getBirthDate() {
        return birthDate;
    }

    private void setBirthDate(RequestBody birthDate) {
        this.birthDate = birthDate;
    }

    public RequestBody getGender() {
        return gender;
    }

    private void setGender(RequestBody gender) {
        this.gender = gender;
    }

    public MultipartBody.Part getFile() {
        return file;
    }

    private void setFile(MultipartBody.Part file) {
        this.file = file;
    }

    /**
     * Not final, and its setters do no checks, so null or empty bodies pass through unchanged;
     * repeating a setter replaces the earlier value.
     */
    public static class Builder {

        private RequestBody firstName;
        private RequestBody lastName;
        private RequestBody birthDate;
        private RequestBody gender;
        private MultipartBody.Part file;

        public Builder firstName(RequestBody firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(RequestBody lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder birthDate(RequestBody birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        public Builder gender(RequestBody gender) {
            this.gender = gender;
            return this;
        }

        public Builder file(MultipartBody.Part file) {
            this.file = file;
            return this;
        }

        public EditProfileApiRequestPojo build() {
            return new EditProfileApiRequestPojo(this);
        }
    }
}
