<%-- The subscribeKC forwards: a knowledge center the user has no access to. --%>
<%@ include file="header.jspf" %>
<h1>No access</h1>
<logic:present name="knowledgeCenterName">
  <p>You are not subscribed to the knowledge center <bean:write name="knowledgeCenterName"/>
  (status ${knowledgeCenterUserStatus}; read-only access approved automatically: ${isKcAutoApproval}).</p>
</logic:present>
<logic:notPresent name="knowledgeCenterName">
  <p>You are not subscribed to this knowledge center.</p>
</logic:notPresent>
<p>Ask its administrator for access.</p>
</body>
</html>
