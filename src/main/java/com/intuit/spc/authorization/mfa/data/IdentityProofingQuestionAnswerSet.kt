/*
 * Gson-mapped, Serializable question set in which each question lists its choices. The user's pick
 * is stored as a choice id in answer, which is also a Gson-mapped field.
 */
package com.intuit.spc.authorization.mfa.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Out-of-wallet questions returned for identity proofing, with the user's answers. */
class IdentityProofingQuestionAnswerSet(
    @SerializedName("questions")
    val questions: List<IdentityProofingQuestionAnswer>?
) : Serializable {

    class IdentityProofingQuestionAnswer(
        @SerializedName("id")
        val id: String,
        @SerializedName("questionText")
        val questionText: String,
        @SerializedName("choices")
        val choices: List<IdentityProofingChoice>
    ) : Serializable {
        /**
         * The setter is private, so setAnswer is the only way to change the answer from outside;
         * passing null clears the pick.
         */
        @SerializedName("answer")
        var answer: String? = null
            private set

        fun setAnswer(choiceId: String?) {
            answer = choiceId
        }
    }

    class IdentityProofingChoice(
        @SerializedName("id")
        val id: String,
        @SerializedName("text")
        val text: String
    ) : Serializable
}
