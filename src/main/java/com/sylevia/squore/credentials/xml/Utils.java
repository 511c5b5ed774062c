/*
 * Shared JAXB plumbing for the credential XML classes. toXml marshals an object and writes it to a
 * file; fromXml checks that the file exists and then unmarshals it; both validate against an XSD
 * loaded from the classpath. Each JAXB, schema or I/O failure is wrapped in a CredentialException
 * whose message joins a fixed prefix with the first non-null message found along the cause chain.
 * A new JAXBContext and Schema are built on each call, so calls share no state.
 */
package com.sylevia.squore.credentials.xml;

import com.sylevia.squore.core.io.FileUtils;
import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.CredentialException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

final class Utils {
    private static final String WRITE_ERROR = "Could not write file.";
    private static final String FILE_IS_INVALID = "File is not valid.";
    private static final String FILE_DOES_NOT_EXIST = "File doesn't exist.";

    private Utils() {
    }

    public static void toXml(final Path xmlToWrite, final Object data, final Class<?> cls, final String xsd) throws CredentialException {
        try {
            // Marshalling into memory first means a validation or marshalling failure throws
            // before the target file or its directories are touched.
            final StringWriter writer = new StringWriter();

            final Marshaller jaxbMarshaller = getMarshaller(cls, xsd);
            jaxbMarshaller.marshal(data, writer);
            createPathAndWriteFile(writer, xmlToWrite);

        } catch (JAXBException | SAXException | IOException e) {
            final String writeErrorMsg = WRITE_ERROR + " " + getExceptionMessage(e);
            throw new CredentialException(writeErrorMsg, e);
        }
    }

    private static void createPathAndWriteFile(final StringWriter writer, final Path fileToWrite) throws IOException {
        final Path parentDir = fileToWrite.getParent();
        // Creates any missing parent directories and accepts existing ones.
        Files.createDirectories(parentDir);
        FileUtils.writeString(fileToWrite, writer.toString());
    }

    private static Marshaller getMarshaller(final Class<?> cls, final String xsd) throws JAXBException, SAXException {
        final Marshaller jaxbMarshaller = getCredentialsJaxbContext(cls).createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // A non-null schema makes the marshaller reject objects whose output does not conform to
        // the XSD.
        jaxbMarshaller.setSchema(getSchema(xsd));
        return jaxbMarshaller;
    }

    public static Object fromXml(final Path xmlToRead, final Class<?> cls, final String xsd) throws CredentialException {
        // Checked first, so a missing file gives the distinct "File doesn't exist." message
        // instead of a JAXB error.
        checkXmlFileExists(xmlToRead);

        final Object result;
        try {
            final Unmarshaller jaxbUnmarshaller = getUnmarshaller(cls, xsd);
            result = jaxbUnmarshaller.unmarshal(xmlToRead.toFile());
        } catch (JAXBException | SAXException e) {
            final String fileIsInvalidMsg = FILE_IS_INVALID + " " + getExceptionMessage(e);
            throw new CredentialException(fileIsInvalidMsg, e);
        }

        return result;
    }

    private static void checkXmlFileExists(final Path xml) throws CredentialException {
        if (!Files.exists(xml)) {
            throw new CredentialException(FILE_DOES_NOT_EXIST);
        }
    }

    private static Unmarshaller getUnmarshaller(final Class<?> cls, final String xsd) throws JAXBException, SAXException {
        final Unmarshaller jaxbUnmarshaller = getCredentialsJaxbContext(cls).createUnmarshaller();
        jaxbUnmarshaller.setSchema(getSchema(xsd));
        return jaxbUnmarshaller;
    }

    private static JAXBContext getCredentialsJaxbContext(final Class<?> cls) throws JAXBException {
        return JAXBContext.newInstance(cls);
    }

    private static Schema getSchema(final String xsd) throws SAXException {
        Schema schema = null;
        // A null or blank name yields a null schema, which turns off validation on the marshaller
        // or unmarshaller.
        if (!Strings.nullOrBlank(xsd)) {
            final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            final StreamSource stream = new StreamSource(loader.getResourceAsStream(xsd));
            schema = schemaFactory.newSchema(stream);
        }
        return schema;
    }

    private static String getExceptionMessage(final Throwable throwable) {
        Throwable currentThrowable = throwable;
        // Walks down the causes until one has a message. For example, a wrapper with no message
        // around an exception that has one yields the inner message. If the chain ends without any
        // message, null is returned and the caller's text ends in "null".
        while (currentThrowable.getMessage() == null && isNotRootCause(currentThrowable)) {
            currentThrowable = currentThrowable.getCause();
        }
        return currentThrowable.getMessage();
    }

    private static boolean isNotRootCause(final Throwable throwable) {
        // Also stops when a throwable names itself as its cause, which would otherwise loop
        // forever.
        return throwable.getCause() != null && !Objects.equals(throwable.getCause(), throwable);
    }
}
