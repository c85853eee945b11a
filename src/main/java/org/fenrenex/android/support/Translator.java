/*
 * Implements Translatable interfaces at run time with a dynamic proxy, turning each method call
 * into a lookup of an Android string resource. A String-returning method builds a key from an
 * optional prefix, its name and its leading index arguments. It then formats the resource text
 * with MessageFormat using the remaining arguments, and expands $[...] references to other
 * resources through resolve. A method that returns another Translatable gets a nested proxy whose
 * prefix is that key. Per-method annotation parsing is cached, and nested formatting shares one
 * ArgumentSubstitutor, so resolve saves and restores its state.
 */
package org.fenrenex.android.support;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import org.fenrenex.annotation2.ParamAnnotation;
import org.fenrenex.translation.Translatable;
import org.fenrenex.util.VariableExpander;
import org.fenrenex.util.VariableResolver;

public class Translator implements InvocationHandler, VariableResolver {

    /**
     * Reflection passes null args for a method with no parameters; this empty array keeps later
     * code free of null checks.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];

    private final Context context;

    private final ResourceHelper resourceHelper;

    private final String keyPrefix;

    private final VariableExpander keyParser;

    /**
     * One substitutor per translator. Every formatMessage call refills it, the nested ones from
     * resolve included.
     */
    private final org.fenrenex.android.support.Translator.ArgumentSubstitutor resolver;

    private final VariableExpander argParser;

    /**
     * Keyed by object identity, so a spec is reused only when the proxy is handed the same Method
     * object again.
     */
    private final Map<Method, MethodSpec> methodCache;

    public static <T extends Translatable> T createWithPrefix(Class<T> itf, Context context, String prefix) {
        ClassLoader loader = itf.getClassLoader();
        Translator handler = new Translator(context, prefix);
        // Unchecked cast. The proxy implements only the given interface, and each call on it goes
        // to this handler's invoke.
        return (T) Proxy.newProxyInstance(loader, new Class[] { itf }, handler);
    }

    public static <T extends Translatable> T create(Class<T> itf, Context context) {

        // No prefix, so keys are the bare method name plus any index arguments.
        return createWithPrefix(itf, context, null);
    }

    public Translator(Context context, String prefix) {
        this.context = context;
        keyPrefix = prefix;
        resourceHelper = new ResourceHelper(context);
        keyParser = new VariableExpander("$[", "]", this);
        resolver = new ArgumentSubstitutor();
        argParser = new VariableExpander("#{", "}", resolver);
        methodCache = new IdentityHashMap<>();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (args == null) {
            args = EMPTY_ARGS;
        }
        final Class<?> returnType = method.getReturnType();
        Object result;
        // The return type picks the mode: String gives formatted text, a Translatable gives a
        // nested proxy, and any other type throws.
        if (returnType == String.class) {
            result = translateString(method, args);
        } else if (Translatable.class.isAssignableFrom(returnType)) {
            result = translateObject(method, args);
        } else {
            throw new RuntimeException("No translator method: " + method);
        }
        return result;
    }

    private String translateString(Method method, Object[] args) {
        MethodSpec spec = methodCache.get(method);
        if (spec == null) {
            spec = buildSpec(method, args);
            methodCache.put(method, spec);
        }

        int paramCount = spec.getArgCount();
        // For example, method unitName with one index argument, the enum value TANK, and no prefix
        // gives the key unitName_TANK.
        final String key = buildKey(spec.getName(), spec.getArgCount(), args);
        return formatMessage(key, args, paramCount);
    }

    private String formatMessage(String msg, Object[] args, int paramCount) {
        // The offset skips the index arguments, so #{0} refers to the first argument after them.
        resolver.setArgs(args, paramCount);

        // Expands #{n} placeholders in the key before the lookup; each becomes the argument text
        // in brackets, so #{0} with argument 3 gives [3].
        msg = argParser.expand(msg);

        // When no string resource exists, getString returns the key unchanged, so the key text
        // itself goes through the $[...] expansion and MessageFormat.
        try {
            msg = resourceHelper.getString(msg);
            msg = keyParser.expand(msg);
        } catch (MissingResourceException e) {
        }

        // The arguments after the index ones feed MessageFormat. With 3 arguments and 1 index
        // argument, args[1] and args[2] fill {0} and {1}.
        int msgArgCount = args.length - paramCount;
        Object[] msgArgs = new Object[msgArgCount];
        for (int i = 0; i < msgArgCount; i++) {
            msgArgs[i] = args[i + paramCount];
        }

        // MessageFormat treats single quotes and braces specially, so resource text must escape
        // them to show them literally.
        final MessageFormat fmt = new MessageFormat(msg);
        final StringBuffer text = new StringBuffer();
        fmt.format(msgArgs, text, null);

        return text.toString();
    }

    private MethodSpec buildSpec(Method m, Object[] args) {
        boolean foundIndex;

        // Index parameters are the leading ones without ParamAnnotation; the first annotated
        // parameter ends the run.
        int paramCount = 0;
        // count the index parameters before the first argument parameter
        foundIndex = false;
        Annotation[][] argAnnotations = m.getParameterAnnotations();
        for (int i = 0; !foundIndex && i < argAnnotations.length; i++) {
            Annotation[] paramAnnotations = argAnnotations[i];
            for (Annotation ann : paramAnnotations) {
                if (ann.annotationType() == ParamAnnotation.class) {
                    foundIndex = true;
                    break;
                }
            }
            if (!foundIndex) {
                paramCount++;
            }
        }
        // Every later parameter must be annotated. (String a, @ParamAnnotation int b, int c)
        // throws, while (String a, @ParamAnnotation int b) gives 1 index parameter.
        for (int i = paramCount; i < argAnnotations.length; i++) {
            Annotation[] paramAnnotations = argAnnotations[i];
            boolean missingAnnotation = true;
            for (Annotation ann : paramAnnotations) {
                if (ann.annotationType() == ParamAnnotation.class) {
                    missingAnnotation = false;
                    break;
                }
            }
            if (missingAnnotation) {
                throw new RuntimeException("illegal mix of index and argument parameters");
            }
        }

        // The spec keeps only the prefixed method name and the index count; the argument values
        // are appended to the key on each call.
        return new MethodSpec(prefixKey(m.getName()), paramCount);
    }

    private Translatable translateObject(Method method,
        Object[] args) {
        MethodSpec spec = methodCache.get(method);
        if (spec == null) {
            spec = buildCreatorSpec(method, args);
            methodCache.put(method, spec);
        }

        final String key = buildKey(spec.getName(), spec.getArgCount(), args);
        // The nested proxy's prefix is the full key, index arguments included, so its own methods
        // look up keys such as parent_child.
        return createWithPrefix((Class<? extends Translatable>) method.getReturnType(),
            context, key);
    }

    /**
     * Every argument here counts as an index argument, so args.length becomes the count, and any
     * annotated parameter is rejected.
     */
    private MethodSpec buildCreatorSpec(Method m, Object[] args) {
        Annotation[][] paramAnnotations = m.getParameterAnnotations();
        for (int i = 0; i < paramAnnotations.length; i++) {
            for (Annotation ann : paramAnnotations[i]) {
                if (ann.annotationType() == ParamAnnotation.class) {
                    throw new RuntimeException(
                            "No argument parameters allowed in translator creation methods");
                }
            }
        }
        return new MethodSpec(prefixKey(m.getName()), args.length);
    }

    private String prefixKey(String key) {
        // For example, prefix menu and name title give menu_title.
        return keyPrefix != null ? (keyPrefix + "_" + key) : key;
    }

    private String buildKey(String methodName, int paramCount, Object[] args) {
        StringBuilder keyBuffer = new StringBuilder(methodName);
        for (int i = 0; i < paramCount; i++) {
            Object arg = args[i];
            // Enums add their name(), not toString(); a null index argument throws here.
            final String argStr = arg instanceof Enum ? ((Enum<?>) arg)
                .name() : arg.toString();
            keyBuffer.append('_').append(argStr);
        }
        return keyBuffer.toString();
    }

    @Override
    public String resolve(String expr) {
        String result;
        // Text without parentheses is a resource name whose #{n} placeholders are filled from the
        // current arguments. Text like title(a, b) is formatted as a message of its own, with a
        // and b as its MessageFormat arguments.
        int argPos = expr.indexOf('(');
        if (argPos == -1) {
            result = argParser.expand(expr);
            try {
                result = resourceHelper.getString(result);
            } catch (MissingResourceException e) {
            }
        } else {
            String key = expr.substring(0, argPos);
            // Only a closing parenthesis at the very end counts as a call; anything else is
            // returned unchanged.
            if (expr.lastIndexOf(')') == expr.length() - 1) {
                String args = expr.substring(argPos + 1, expr.length() - 1);
                List<String> argList = new ArrayList<>();
                StringTokenizer tokenizer = new StringTokenizer(args, ",");
                while (tokenizer.hasMoreTokens()) {
                    argList.add(tokenizer.nextToken().trim());
                }
                // The nested formatMessage overwrites the shared substitutor, so the outer call's
                // arguments and offset are put back for the rest of its expansion.
                Object[] savedArgs = resolver.args;
                int savedOffset = resolver.offset;
                // Offset 0 makes every trimmed string a MessageFormat argument, and none of them
                // goes into the key.
                result = formatMessage(key, argList.toArray(), 0);
                resolver.setArgs(savedArgs, savedOffset);
            } else {
                result = expr;
            }
        }
        return result;
    }

    static class ArgumentSubstitutor implements VariableResolver {

        private Object[] args;

        private int offset;

        ArgumentSubstitutor() {
        }

        public void setArgs(Object[] args, int offset) {
            this.args = args;
            this.offset = offset;
        }

        @Override
        public String resolve(String expr) {
            // expr is the text between #{ and }. A non-number throws NumberFormatException, and an
            // index past the end throws ArrayIndexOutOfBoundsException.
            int index = Integer.parseInt(expr);
            Object arg = args[index + offset];
            // Enum TANK gives [TANK] and a null argument gives [null].
            final String result = "["
                    + (arg instanceof Enum ? ((Enum<?>) arg).name() : String
                        .valueOf(arg)) + "]";
            return result;
        }

    }

    /**
     * Cached per Method: the prefixed key stem and how many leading arguments get appended to it.
     */
    static class MethodSpec {

        private final String name;

        private final int argCount;

        public MethodSpec(String paramPrefix, int argCount) {
            this.name = paramPrefix;
            this.argCount = argCount;
        }

        public String getName() {
            return name;
        }

        public int getArgCount() {
            return argCount;
        }

    }

}
