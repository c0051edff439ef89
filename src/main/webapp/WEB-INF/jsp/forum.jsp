<%-- The discussion of an item, after discuss.do has created or found its forum. --%>
<%@ include file="header.jspf" %>
<bean:parameter id="forumId" name="forumId"/>
<bean:parameter id="itemId" name="id" value=""/>
<h1>Discussion</h1>
<p>Forum <bean:write name="forumId"/></p>
<p><a href="item.do?id=<bean:write name="itemId"/>">Back to the item</a></p>
</body>
</html>
