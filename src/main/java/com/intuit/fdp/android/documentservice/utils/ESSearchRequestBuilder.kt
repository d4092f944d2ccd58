/*
 * Builds an Elasticsearch search request as a bool query whose must list collects one clause per
 * setter call, every clause being required to match. The constructor's init runs reset, which
 * seeds the list with a PCI-flag term. Each setter then mutates esRequest in place and returns the
 * same builder for chaining, so call order only decides clause order. toString yields the JSON to
 * send, either Gson's serialization of esRequest or a raw string set through setQueryJsonDirectly.
 * Parcelling carries only the PCI flag, so a builder rebuilt from a Parcel holds just the seeded
 * clause.
 */
package com.intuit.fdp.android.documentservice.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intuit.fdp.android.documentservice.model.essearchrequest.Bool
import com.intuit.fdp.android.documentservice.model.essearchrequest.BoolX
import com.intuit.fdp.android.documentservice.model.essearchrequest.CommonAttributesApplicationAttributesStatementDate
import com.intuit.fdp.android.documentservice.model.essearchrequest.ESRequest
import com.intuit.fdp.android.documentservice.model.essearchrequest.Must
import com.intuit.fdp.android.documentservice.model.essearchrequest.MustX
import com.intuit.fdp.android.documentservice.model.essearchrequest.Nested
import com.intuit.fdp.android.documentservice.model.essearchrequest.OwnershipType
import com.intuit.fdp.android.documentservice.model.essearchrequest.Query
import com.intuit.fdp.android.documentservice.model.essearchrequest.QueryX
import com.intuit.fdp.android.documentservice.model.essearchrequest.Range
import com.intuit.fdp.android.documentservice.model.essearchrequest.Term
import com.intuit.fdp.android.documentservice.model.essearchrequest.TermX
import com.intuit.fdp.android.documentservice.model.essearchrequest.TermsX

/**
 * Used for building Search query requests for ElasticSearch backend
 * @param isPci Whether to include PCI documents in search
 * */
class ESSearchRequestBuilder(private val isPci: Boolean = false) : Parcelable {

    /**
     * Replaced wholesale by reset and deepCopy; every other setter mutates it through its query,
     * bool and must chain.
     */
    lateinit var esRequest: ESRequest
    /**
     * When non-null, toString returns this string unchanged and esRequest is ignored for output.
     */
    var queryJson: String? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ESSearchRequestBuilder> = object :
            Parcelable.Creator<ESSearchRequestBuilder> {
            override fun createFromParcel(source: Parcel): ESSearchRequestBuilder {
                // Reads the int written by writeToParcel, where non-zero means PCI; the new
                // builder's init builds a fresh request, so earlier clauses are not restored.
                return ESSearchRequestBuilder(source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<ESSearchRequestBuilder?> {
                return arrayOfNulls<ESSearchRequestBuilder?>(size)
            }
        }
    }

    init {
        // Must run before any setter, since esRequest is lateinit and reading it first would
        // throw.
        reset()
    }

    /**
     * Drops all clauses, sort, from and size, leaving one must term carrying the constructor's
     * isPci; queryJson is left as it was.
     */
    fun reset() {
        esRequest = ESRequest(
            query = Query(
                Bool(arrayListOf())
            )
        )
        esRequest.query?.bool?.must?.add(
            Must(
                term = TermX(
                    authorizationIsPci = isPci
                )
            )
        )
    }

    /**
     * Updates the first clause whose term has a non-null authorizationIsPci and adds nothing if
     * none exists; the isPci field is unchanged, so reset and parcelling still use the constructor
     * value.
     */
    fun setPci(lisPci: Boolean): ESSearchRequestBuilder {
        esRequest.query?.bool?.must!!.forEach {
            it.term?.let {  term ->
                term.authorizationIsPci?.let {
                    term.authorizationIsPci = lisPci
                    // The labeled return leaves setPci from inside both lambdas, so only the first
                    // matching clause is changed.
                    return@setPci this
                }
            }
        }
        return this
    }

    fun setFrom(from: Int): ESSearchRequestBuilder {
        esRequest.from = from
        return this
    }

    fun setSize(size: Int): ESSearchRequestBuilder {
        esRequest.size = size
        return this
    }

    fun setOwner(
        ownerType: OwnershipType,
        authType: String? = null,
        authId: String? = null
    ): ESSearchRequestBuilder {
        // OWNED and SHARED add the same shape of term on the ownership type; SHAREDTO instead
        // matches a shared-to entry by authId and authType, passing nulls through as given.
        when (ownerType) {
            OwnershipType.OWNED -> esRequest.query?.bool?.must?.add(
                Must(
                    term = TermX(
                        authorizationOwnershipTypeKeyword = ownerType
                    )
                )
            )
            OwnershipType.SHARED -> esRequest.query?.bool?.must?.add(
                Must(
                    term = TermX(
                        authorizationOwnershipTypeKeyword = ownerType
                    )
                )
            )
            // A nested query on this path requires the id and type terms to match within the same
            // sharedToAuth entry rather than across different entries.
            OwnershipType.SHAREDTO -> esRequest.query?.bool?.must?.add(
                Must(
                    nested = Nested(
                        path = "authorization.sharedToAuth",
                        query = QueryX(
                            bool = BoolX(
                                must = arrayListOf(
                                    MustX(
                                        term = Term(
                                            authorizationSharedToAuthAuthIdKeyword = authId, authorizationSharedToAuthAuthTypeKeyword = authType
                                        )
                                    )
                                )
                            )
                        )
                    )
                )
            )

        }
        return this
    }

    fun setTaxYear(taxYear: Int): ESSearchRequestBuilder {
        // Repeated calls append further clauses, and since all must clauses have to match, two
        // different tax years together match nothing.
        esRequest.query?.bool?.must?.add(
            Must(
                term = TermX(
                    commonAttributesTaxYearKeyword = taxYear
                )
            )
        )
        return this
    }

    fun setDocumentId(docId: String): ESSearchRequestBuilder {
        esRequest.query?.bool?.must?.add(
            Must(
                term = TermX(
                    systemAttributesIdKeyword = docId
                )
            )
        )
        return this
    }

    fun setDocumentType(docType: String): ESSearchRequestBuilder {
        esRequest.query?.bool?.must?.add(
            Must(
                term = TermX(
                    commonAttributesDocumentTypeKeyword = docType
                )
            )
        )
        return this
    }

    fun setTags(tags: List<String>): ESSearchRequestBuilder {
        // A terms clause matches documents carrying any one of the given tags.
        esRequest.query?.bool?.must?.add(
            Must(
                terms = TermsX(
                    tag = tags
                )
            )
        )
        return this
    }

    fun setAssetId(assetId: String): ESSearchRequestBuilder {
        esRequest.query?.bool?.must?.add(
            Must(
                terms = TermsX(
                    assetId = assetId
                )
            )
        )
        return this
    }

    fun setParentId(parentId: String): ESSearchRequestBuilder {
        esRequest.query?.bool?.must?.add(
            Must(
                term = TermX(
                    systemAttributesParentIdKeyword = parentId
                )
            )
        )
        return this
    }

    fun setProviderId(providerId: String): ESSearchRequestBuilder {
        esRequest.query?.bool?.must?.add(
            Must(
                term = TermX(
                    commonAttributesProviderIdKeyword = providerId
                )
            )
        )
        return this
    }

    fun setStatementDate(epoch: Long): ESSearchRequestBuilder {
        // Covers a one-day inclusive window in milliseconds, e.g. epoch 1000 gives gte 1000 and
        // lte 86401000.
        esRequest.query?.bool?.must?.add(
            Must(
                null,
                Range(
                    CommonAttributesApplicationAttributesStatementDate(
                        gte = epoch,
                        lte = epoch + 24 * 60 * 60 * 1000L/* 24hr epoch diff*/
                    )
                )
            )
        )
        return this
    }

    fun setDueDate(epoch: Long): ESSearchRequestBuilder {
        // The leading null in Range leaves its first slot empty and puts the same one-day window
        // in the second slot.
        esRequest.query?.bool?.must?.add(
            Must(
                null,
                Range(
                    null,
                    CommonAttributesApplicationAttributesStatementDate(
                        gte = epoch,
                        lte = epoch + 24 * 60 * 60 * 1000L/* 24hr epoch diff*/
                    )
                )
            )
        )
        return this
    }

    fun setSortingFields(
        sortFields: List<Pair<String, SortOrderType>>
    ): ESSearchRequestBuilder {
        // Replaces any earlier sort; each pair becomes a one-key object mapping field name to the
        // order's toString, kept in list order.
        val sort = mutableListOf<JsonObject>()
        sortFields.forEach {
            val jsonObject = JsonObject()
            jsonObject.addProperty(it.first, it.second.toString())
            sort.add(jsonObject)
        }
        esRequest.sort = sort
        return this
    }

    fun setQueryJsonDirectly(query: String): ESSearchRequestBuilder {
        queryJson = query
        return this
    }

    override fun toString(): String {
        // A raw query set directly takes precedence over everything built with the setters.
        if (queryJson != null) {
            return queryJson!!
        }
        return Gson().toJson(esRequest)
    }

    /**
     * The JSON round trip gives the copy its own objects, so later setters on either builder do
     * not affect the other.
     */
    fun deepCopy(): ESSearchRequestBuilder {
        val copy = ESSearchRequestBuilder(isPci)
        copy.esRequest = Gson().fromJson(this.toString(), ESRequest::class.java)
        copy.queryJson = this.queryJson
        return copy
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the PCI flag is written; clauses, paging, sort and queryJson are not parcelled.
        parcel.writeInt(if (isPci) 1 else 0)
    }
}
