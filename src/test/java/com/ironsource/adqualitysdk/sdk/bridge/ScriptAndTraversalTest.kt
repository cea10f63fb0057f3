/*
 * Tests a small expression tree and a view traverser under Robolectric. The loop helper builds a
 * ChainExpression from a string condition and a body. The ifTrue helper builds a
 * ConditionalExpression whose then-branch is the constant true. All trees are evaluated against
 * one shared MethodContext and Environment. The traverser tests build view hierarchies inside a
 * started activity and record what each traverser hands to its callback.
 */
package com.ironsource.adqualitysdk.sdk.bridge

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScriptAndTraversalTest {
    private val context = MethodContext()
    private val environment = Environment()

    private fun loop(condition: String, body: Expression) =
        ChainExpression(null, StringValue(condition, null), null, body)

    /**
     * ifTrue(x) gives true when x holds. Otherwise it evaluates the else branch, or gives false
     * when there is none, as the tests below check.
     */
    private fun ifTrue(condition: Any?, otherwise: Expression? = null) =
        ConditionalExpression(ConstantExpression(condition), ConstantExpression(true), otherwise)

    @Test
    fun loopReturnsTheFirstTrueResultOfItsBody() {
        // A non-empty condition with a true body gives a true result. An empty condition string
        // gives an empty result rather than the body's value.
        assertTrue(loop("go", ifTrue("yes")).evaluate(context, environment).isTrue())
        assertTrue(loop("", ifTrue("yes")).evaluate(context, environment).isEmpty())
    }

    @Test
    fun ifWithoutElseGivesFalseAndIfElseTakesItsElse() {
        // 0 and null are conditions that don't hold. Without an else the result is a false that is
        // not empty. With an else the result is the else string, which asBoolean accepts but the
        // stricter isTrue does not.
        val withoutElse = ifTrue(0).evaluate(context, environment)
        val withElse = ifTrue(null, ConstantExpression("else")).evaluate(context, environment)

        assertFalse(withoutElse.isEmpty() || withoutElse.asBoolean())
        assertTrue(withElse.asBoolean() && !withElse.isTrue())
    }

    @Test
    fun equalTreesAreEqualAndHashAlike() {
        // Equality and hashCode follow structure: separately built trees with the same values
        // match, a different leaf string breaks equality, and a StringValue prints as its text
        // alone.
        assertEquals(loop("go", ifTrue("yes")), loop("go", ifTrue("yes")))
        assertEquals(loop("go", ifTrue("yes")).hashCode(), loop("go", ifTrue("yes")).hashCode())
        assertNotEquals(loop("go", ifTrue("yes")), loop("go", ifTrue("no")))
        assertEquals("text", StringValue("text", null).toString())
    }

    @Test
    fun traversalDeliversTheMatchingViewsWithTheRootLast() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val inner = FrameLayout(activity)
        // Hierarchy: root holds a LinearLayout wrapping inner, then a TextView, so only inner and
        // root are FrameLayouts.
        root.addView(LinearLayout(activity).apply { addView(inner) })
        root.addView(TextView(activity))
        activity.setContentView(root)
        val delivered = mutableListOf<List<View>>()

        // This traverser delivers during traverse. The second one, whose first option is set, has
        // delivered nothing by the next assertion and only delivers once the main looper runs.
        ViewTraverser(FrameLayout::class.java, ViewTraverser.Options(false, null, false, true)) { delivered += it }
            .traverse(activity, root)
        val dispatched = ViewTraverser(FrameLayout::class.java, ViewTraverser.Options(true, null, true, true)) { delivered += it }
        dispatched.traverse(activity, root)

        // Matches come children first: inner, nested under the LinearLayout, precedes root.
        assertEquals(listOf(listOf(inner, root)), delivered)
        shadowOf(Looper.getMainLooper()).idle()
        // Starting from inner, which has no children, yields inner alone.
        dispatched.traverse(activity, inner)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(inner, root), listOf(inner, root), listOf(inner)), delivered)
    }

    @Test
    fun traversalLeavesOutExcludedAndOtherClasses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity)
        root.addView(TextView(activity))
        root.addView(FrameLayout(activity))
        val delivered = mutableListOf<View>()

        // Every view here is a View, so only the exclusion drops anything: the TextView goes, and
        // the FrameLayout comes before its parent root.
        ViewTraverser(View::class.java, ViewTraverser.Options(false, TextView::class.java, false, false)) { delivered += it }
            .traverse(activity, root)

        assertEquals(listOf(root.getChildAt(1), root), delivered)
    }
}
