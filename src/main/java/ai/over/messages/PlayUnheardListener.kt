/*
 * Two callbacks: ChangeDispaly takes an integer display type, and PlayUnheard takes no arguments.
 */
package ai.over.messages

interface PlayUnheardListener {

	fun ChangeDispaly(displayType: Int)
	fun PlayUnheard()

}
