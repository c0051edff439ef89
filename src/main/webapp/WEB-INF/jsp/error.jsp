<%-- The error and contentError forwards: the content error's message, and the errors above. --%>
<%@ include file="header.jspf" %>
<h1>Error</h1>
<logic:present name="contentErrorMsg"><p><bean:message name="contentErrorMsg"/></p></logic:present>
</body>
</html>
