/*
 * Parses a drawing template from JSON with fastjson, runs VariableSubstitutor over it with
 * parameter definitions and values, and checks the resulting node tree. String fields typed as
 * colour or object variables are turned into variable objects during parsing. That lets "${name}"
 * placeholders be filled from the parameters later, while literal values pass through unchanged.
 */
package com.taobao.tixel.content.drawing;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.taobao.taopai.business.template.animation.AnimationParameter;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.dom.impl.DocumentSupport;
import com.taobao.tixel.dom.impl.Elements;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;
import com.taobao.tixel.dom.variable.ColorVariable;
import com.taobao.tixel.dom.variable.ObjectVariable;
import com.taobao.tixel.nle.TypedStringToObjectDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemplateSubstitutionTest {

    @Test
    public void templateFromJsonHasItsVariablesSubstituted() {
        // Maps each variable type to the parser for its string form. Registering the deserializer
        // on this config makes fastjson call these parsers for fields of those types.
        Map<Type, Function<String, ?>> strings = new HashMap<>();
        strings.put(ColorVariable.class, Elements::parseColorVariable);
        strings.put(ObjectVariable.class, Elements::parseObjectVariable);
        ParserConfig config = new ParserConfig();
        new TypedStringToObjectDeserializer(strings).registerFor(config);

        // One text element using two placeholders, then a container holding one rectangle with a
        // literal colour.
        String text = "{\"elements\":["
                + "{\"type\":\"text\",\"value\":\"${title}\",\"fill\":\"${color}\",\"fontSize\":24},"
                + "{\"type\":\"container\",\"elements\":["
                + "{\"type\":\"rect\",\"fill\":\"#ff0000\",\"width\":10,\"height\":20}]}]}";
        DrawingDocumentElement template = JSON.parseObject(text, DrawingDocumentElement.class, config,
                JSON.DEFAULT_PARSER_FEATURE);

        // Each parameter gives a name, a type and a default, and values are matched to parameters
        // by position.
        AnimationParameter[] parameters = {
                new AnimationParameter("title", AnimationParameter.Type.String, "untitled", null),
                new AnimationParameter("color", AnimationParameter.Type.Color, Color.BLUE, null),
        };
        // Only one value is passed, so it fills "title" and leaves "color" to its default.
        DefaultDrawingGroup2D out = (DefaultDrawingGroup2D) new VariableSubstitutor(parameters,
                new Object[]{"Hello"}).substitute(null, template);

        // The document's two top-level elements become the root group's two children, in order.
        assertEquals(2, out.getLength());
        DefaultText2D title = (DefaultText2D) out.getFirstChild();
        assertEquals("Hello", title.getTextContent());
        assertEquals(24, title.getFontSize(), 0);
        // no value given for the color: its default applies
        assertEquals(Color.BLUE, DocumentSupport.colorOf(title.getFillPaint()));

        // The container comes out as a nested group, and its rectangle keeps its literal red fill
        // and its height of 20.
        DefaultRectangle2D rect = (DefaultRectangle2D) ((DefaultDrawingGroup2D) out.item(1)).getFirstChild();
        assertEquals(Color.RED, DocumentSupport.colorOf(rect.getFillPaint()));
        assertEquals(20, rect.getHeight(), 0);
    }
}
