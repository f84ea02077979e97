/*
 * Realm-storable question topic whose persisted properties forward to realmGet/realmSet accessor
 * methods backed by private fields. Construction runs the init block, which injects the object
 * context for proxy instances and then writes each constructor argument through those setters. The
 * question and answer arrays are ignored by Realm and live only in memory, apart from the
 * RealmList properties.
 */
package ai.over.messages.network.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.ai_over_messages_network_entities_QuestionRealmProxyInterface
import io.realm.annotations.Ignore
import io.realm.internal.RealmObjectProxy

open class Question(
    id: String? = null,
    topic: String? = null,
    questions: Array<String>? = null,
    answers: Array<String>? = null,
    lastUpdated: String? = null,
    enabled: Boolean? = false,
    predefined: Boolean? = false
) : RealmObject(), ai_over_messages_network_entities_QuestionRealmProxyInterface {
    /**
     * Like every persisted property here, this holds no state itself and only calls the accessor
     * pair below.
     */
    var id: String?
        get() = `realmGet$id`()
        set(s) = `realmSet$id`(s)

    var topic: String?
        get() = `realmGet$topic`()
        set(s) = `realmSet$topic`(s)

    /**
     * Ignored by Realm, so this array stays on this instance only; questionsRealm is the stored
     * list, and init does not fill it from this array.
     */
    @Ignore
    var questions: Array<String>? = null

    @Ignore
    var answers: Array<String>? = null

    var lastUpdated: String?
        get() = `realmGet$lastUpdated`()
        set(s) = `realmSet$lastUpdated`(s)

    var enabled: Boolean?
        get() = `realmGet$enabled`()
        set(b) = `realmSet$enabled`(b)

    var predefined: Boolean?
        get() = `realmGet$predefined`()
        set(b) = `realmSet$predefined`(b)

    var questionsRealm: RealmList<String>?
        get() = `realmGet$questionsRealm`()
        set(list) = `realmSet$questionsRealm`(list)

    var answersRealm: RealmList<String>?
        get() = `realmGet$answersRealm`()
        set(list) = `realmSet$answersRealm`(list)

    override fun `realmSet$answersRealm`(value: RealmList<String>?) {
        answersRealmValue = value
    }

    override fun `realmSet$enabled`(value: Boolean?) {
        enabledValue = value
    }

    override fun `realmSet$id`(value: String?) {
        idValue = value
    }

    override fun `realmSet$lastUpdated`(value: String?) {
        lastUpdatedValue = value
    }

    override fun `realmSet$predefined`(value: Boolean?) {
        predefinedValue = value
    }

    override fun `realmSet$questionsRealm`(value: RealmList<String>?) {
        questionsRealmValue = value
    }

    override fun `realmSet$topic`(value: String?) {
        topicValue = value
    }

    override fun `realmGet$answersRealm`(): RealmList<String>? = answersRealmValue

    override fun `realmGet$enabled`(): Boolean? = enabledValue

    override fun `realmGet$id`(): String? = idValue

    override fun `realmGet$lastUpdated`(): String? = lastUpdatedValue

    override fun `realmGet$predefined`(): Boolean? = predefinedValue

    override fun `realmGet$questionsRealm`(): RealmList<String>? = questionsRealmValue

    override fun `realmGet$topic`(): String? = topicValue

    /**
     * These backing fields are declared before init, so their null initializers run first and the
     * constructor values that init writes afterwards are not reset.
     */
    private var answersRealmValue: RealmList<String>? = null

    private var enabledValue: Boolean? = null

    private var idValue: String? = null

    private var lastUpdatedValue: String? = null

    private var predefinedValue: Boolean? = null

    private var questionsRealmValue: RealmList<String>? = null

    private var topicValue: String? = null

    init {
        // Only a proxy instance gets its object context injected, and that happens before any
        // setter runs.
        if (this is RealmObjectProxy) {
            `realm$injectObjectContext`()
        }
        this.`realmSet$id`(id)
        this.`realmSet$topic`(topic)
        this.questions = questions
        this.answers = answers
        this.`realmSet$lastUpdated`(lastUpdated)
        // With default arguments, enabled and predefined end up false rather than the null their
        // backing fields start with.
        this.`realmSet$enabled`(enabled)
        this.`realmSet$predefined`(predefined)
    }
}
