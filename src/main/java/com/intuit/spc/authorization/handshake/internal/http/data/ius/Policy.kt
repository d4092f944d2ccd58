/*
 * Describes a named policy with an optional list of key/value attributes, read from JSON through
 * Gson and passed between Android components as a Parcel. writeToParcel writes the name, then a
 * presence flag, the size and each Attribute in turn. CREATOR reads that same sequence back and
 * hands each entry to Attribute.CREATOR, so both sides must stay in step.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Policy(
    @SerializedName("name")
    val name: String,
    @SerializedName("attributes")
    val attributes: List<Attribute>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)

            // 1 marks a present list, followed by its size and entries; 0 marks null
            if (attributes != null) {
                writeInt(1)
                writeInt(attributes.size)
                // Each Attribute appends its key and value to the same parcel, right after the
                // count.
                attributes.forEach { it.writeToParcel(parcel, 0) }
            } else {
                writeInt(0)
            }

        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Policy> = object : Parcelable.Creator<Policy> {
            override fun createFromParcel(parcel: Parcel): Policy {
                with(parcel) {
                    // The !! on readString throws if the name slot held null, which means the
                    // parcel did not come from writeToParcel.
                    return Policy(
                        name = readString()!!,
                        attributes = if (readInt() != 0) {
                            // An empty list is written as flag 1 and count 0, so it reads back as
                            // an empty list rather than null.
                            val count = readInt()
                            val list = ArrayList<Attribute>(count)
                            repeat(count) { list.add(Attribute.CREATOR.createFromParcel(parcel)) }
                            list
                        } else {
                            null
                        }
                    )
                }
            }

            override fun newArray(size: Int): Array<Policy?> = arrayOfNulls(size)
        }
    }


    /**
     * Holds one key and an optional value. It is parcelled inline inside a Policy.
     */
    data class Attribute(
        @SerializedName("key")
        val key: String,
        @SerializedName("value")
        val value: String?
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes the key and then the value, matching the read order in createFromParcel below.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(key)
                writeString(value)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Attribute> = object : Parcelable.Creator<Attribute> {
                override fun createFromParcel(parcel: Parcel): Attribute {
                    with(parcel) {
                        // The key is read with !!, so a null in that slot throws, while the value
                        // may be null.
                        return Attribute(
                            key = readString()!!,
                            value = readString()
                        )
                    }
                }

                override fun newArray(size: Int): Array<Attribute?> = arrayOfNulls(size)
            }
        }
    }

}
