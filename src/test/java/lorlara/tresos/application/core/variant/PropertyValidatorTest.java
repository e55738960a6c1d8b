/*
 * Tests the static rule table of PropertyValidator. With no rule added, validate accepts a null
 * map. Once rules exist, every ruled property must be present and its value must match its pattern
 * as a whole. Adding a second rule for the same property throws.
 */
package lorlara.tresos.application.core.variant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.application.core.variant.ProductVariants.PropertyValidator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class PropertyValidatorTest {
    /**
     * Rules are static and outlive each test, so they are cleared after every test to keep one
     * test's rules out of the next.
     */
    @After
    public void reset() {
        PropertyValidator.reset();
    }

    @Test
    public void everyRuleMustMatchAWholeValue() {
        assertTrue(PropertyValidator.validate(null));
        PropertyValidator.addValidation("edition", "pro|basic");
        PropertyValidator.addValidation("level", "[0-9]*");
        Map<String, String> properties = new HashMap<>();
        properties.put("edition", "pro");
        // A null value passes the level rule here, although an absent key fails it below.
        properties.put("level", null);
        assertTrue(PropertyValidator.validate(properties));
        // The pattern [0-9]* matches a prefix of 1a but not the whole value, so validation fails.
        properties.put("level", "1a");
        assertFalse(PropertyValidator.validate(properties));
        properties.remove("level");
        assertFalse(PropertyValidator.validate(properties));
        assertFalse(PropertyValidator.validate(Collections.emptyMap()));
        // Now that rules exist, a null map fails, unlike the first call in this test.
        assertFalse(PropertyValidator.validate(null));
    }

    @Test(expected = IllegalStateException.class)
    public void aPropertyTakesOneRule() {
        PropertyValidator.addValidation("edition", "pro");
        // The second rule for edition throws even though its pattern differs.
        PropertyValidator.addValidation("edition", "basic");
    }
}
